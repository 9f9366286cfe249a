/*
 * Static helpers for files on external storage: creating files and directories, copying a stream
 * or file into a path, deleting, splitting path strings on the last slash and dot, and building
 * root, crash and log directory paths. Path parsing assumes '/' separators, and most helpers
 * return null or false for strings without one. The copy helpers first create the target with
 * createSDFile, then stream through a 4 KB buffer and report failure as null or false instead of
 * throwing. getRootPath needs mRootDirName to be set beforehand, and getCrashPath and getLogPath
 * build on it. openOutStream, writeOutStream and closeOutStream are meant to be called in that
 * order around one stream.
 */
package com.welvonor.publicutils;

import android.os.Environment;

import com.welvonor.publicutils.uitls.AppUtils;
import com.handmark.pulltorefresh.library.internal.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePathUtils {
    
    private static final String TAG = "FileUtils";

    public static final String PCM_SUFFIX = ".pcm";
    public static final String AMR_SUFFIX = ".amr";
    public static final String AMR_HEAD = "#!AMR\n";

    public static final String JPG_SUFFIX = ".jpg";
    public static final String MP3_SUFFIX = ".mp3";
    
    public static final String MP4_SUFFIX = ".mp4";
    public static final String THREE_GPP_SUFFIX = ".3gp";
    
    public static final String SRT_FILE = "srt";
    
    public static final String WAV_SUFFIX = ".wav";

    public static final String AAC_SUFFIX = ".aac";
    
    public static final String PS_SUFFIX = ".ps";

    /**
     * Name of the app folder directly under external storage; getRootPath yields an empty string
     * until this is set to a non-empty value.
     */
    public static String mRootDirName;
    /**
     * @方法说明:在SD卡上创建文件
     * @param fileName
     * @return
     */
    public static File createSDFile(String fileName) {
        File file = new File(fileName);
        try {
            // createNewFile returns false without throwing when the file already exists, so an
            // existing file is still returned; only an IOException gives null.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * 在SD卡上创建目录
     * 
     * @param dirName
     * @return
     */
    public static File createSDDir(String dirName) {
        File dir = new File(dirName);
        // mkdir creates only the last path level and its result is ignored, so the returned File
        // may not exist if a parent is missing.
        dir.mkdir();// 创建目录
        return dir;
    }

    /**
     * 判断SD上文件是否存在
     * 
     * @param fileName
     * @return
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }
    
    /**
     * 将输入流写入指定路径的文件
     */
    public static File writeToSDfromInput(String filePath, InputStream inputStream) {
        if (null == inputStream) {
            return null;
        }
        // The caller keeps ownership of inputStream; it is read to end of stream but never closed
        // here. An existing file at filePath is truncated by FileOutputStream and overwritten.
        File file = createSDFile(filePath);
        if (null == file) {
            return null;
        }
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int len;
            // read returns -1 only at end of stream; writing just len bytes keeps a short final
            // read from copying leftover buffer bytes.
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
    

    /**
     * 将源文件复制到目标路径
     */
    public static boolean writeToSDfromFile(String desPath, String srcPath) {
        if (null == srcPath) {
            return false;
        }
        // Unlike the stream variant, the source is opened here, so both streams are closed in
        // finally; a missing srcPath surfaces as FileNotFoundException and gives false.
        File file = createSDFile(desPath);
        if (null == file) {
            return false;
        }
        OutputStream outStream = null;
        InputStream inputStream = null;
        try {
            File srcFile = new File(srcPath);
            inputStream = new FileInputStream(srcFile);
            outStream = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
    

    /**
     * Returns parentPath/dirName after creating any missing directories, or null when the card is
     * unusable or either argument is null. The parent is created before dirName is checked, so a
     * null dirName still leaves the parent directory on disk.
     */
    public static String getDirPath(String parentPath, String dirName) {
        // 如果 sd 不可用或者 不存在 直接返回null
        if (!SDCardUtils.isSDCardUsable()) {
            return null;
        }

        // 如果 父路径为空，则返回null
        if (parentPath == null) {
            return null;
        }

        File parent = new File(parentPath);
        if (!parent.exists()) {
            parent.mkdirs();
        }

        // 如果 子路径为空，则返回null
        if (dirName == null) {
            return null;
        }

        File child = new File(parent.getPath() + File.separator + dirName);
        if (!child.exists()) {
            child.mkdirs();
        }
        return child.getPath();
    }

    /**
     * synchronized on the class, so concurrent deletes through this method run one at a time.
     */
    public synchronized static boolean deleteFile(String pathName) {
        if (null == pathName || pathName.length() == 0)
            return false;
        // The path must contain '/' and end in a name: "/sdcard/a.amr" gives parent "/sdcard" and
        // name "a.amr", while "a.amr" or "/sdcard/" return false.
        int index = pathName.lastIndexOf("/");
        if (index == -1)
            return false;

        String fileName = pathName.substring(index + 1);
        if (null == fileName || fileName.equals(""))
            return false;

        File file = null;
        try {
            file = new File(pathName.substring(0, index), fileName);
        } catch (NullPointerException e) {
            return false;
        }
        // The result of delete is not checked; true reports only that the path was well formed.
        file.delete();
        return true;
    }
    

    public static String getFileName(String pathName) {
        if (null == pathName)
            return null;
        // For "/x/y.jpg" this yields "y.jpg"; a bare name without '/' yields null, and a trailing
        // slash yields an empty string.
        int index = pathName.lastIndexOf("/");
        if (index == -1)
            return null;
        return pathName.substring(index + 1);
    }

    public static FileOutputStream openOutStream(String fileName) {
        // Creates only the immediate parent directory first; null comes back if the path has no
        // '/' or the stream cannot be opened.
        if (!makeFilePath(fileName)) {
            return null;
        }
        FileOutputStream fos = null;

        try {
            File file = new File(fileName);
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fos;
    }

    /**
     * dwLen must not exceed data.length; each call flushes, so the written bytes reach the file
     * before the next call.
     */
    public static void writeOutStream(FileOutputStream fileOut, byte[] data,
            int dwLen) {
        if (null == fileOut)
            return;

        try {
            fileOut.write(data, 0, dwLen);
            fileOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * fileOut must not be null; pass the stream returned by openOutStream once writing is done.
     */
    public static void closeOutStream(FileOutputStream fileOut) {

        try {
            fileOut.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建文件所在的目录
     */
    public static boolean makeFilePath(String fileName) {
        if (null == fileName)
            return false;

        int index = fileName.lastIndexOf("/");

        if (index == -1)
            return false;

        String sdcardDirPath = fileName.substring(0, index);

        try {
            File fsDirPath = new File(sdcardDirPath);
            if (null != sdcardDirPath && !fsDirPath.exists()) {
                fsDirPath.mkdir();
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
    
    /**
     * Returns the name between the last '/' and the last '.', so "/sd/rec.amr" gives "rec". For
     * "/sd/v1.0/rec" the last dot at index 6 lies before the last slash at index 8, so null is
     * returned rather than part of a directory name.
     */
    public static String getFileNameNoSufix(String pathName) {
        if (null == pathName) {
            return null;
        }
        int beginIndex = pathName.lastIndexOf("/");
        if (beginIndex == -1) {
            return null;
        }
        int endIndex = pathName.lastIndexOf(".");
        if (endIndex == -1) {
            return null;
        }
        if (endIndex <= beginIndex) {
            return null;
        }

        return pathName.substring(beginIndex + 1, endIndex);
    }
    
    /**
     * Keeps the directory, so "/sd/rec.amr" gives "/sd/rec". If the file has no extension, a dot
     * in a directory name cuts the path there, and a path with no dot yields null.
     */
    public static String getFullFileNameNoSufix(String pathName) {
        if (null == pathName) {
            return null;
        }
        int endIndex = pathName.lastIndexOf(".");
        if (endIndex == -1) {
            return null;
        }
        
        return pathName.substring(0, endIndex);
    }
    
    public static String deleteHttpHead(String originUrl,
            String httpHead) {
        if (originUrl == null) {
            return "";
        }
        if (httpHead != null && originUrl.startsWith(httpHead)) {
            return originUrl.substring(httpHead.length());
        } else {
            return originUrl;
        }
    }
    
    /**
     * 返回一个String是否包含http://,https://头
     * 
     * @param originUrl
     * @return
     */
    public static boolean isContainHttpHead(String originUrl) {
        if (originUrl == null) {
            return false;
        }
        // Uses contains, not startsWith, so a scheme appearing anywhere in the string, such as
        // inside a query parameter, also counts.
        if (originUrl.contains("http://")
                || originUrl.contains("https://")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 删除目录下所有文件
     * 
     * @param filePath
     */
    public static void deleteFiles(String filePath) {
        // listFiles returns null when filePath is not a directory or cannot be read; that case is
        // logged and ignored.
        File[] files = new File(filePath).listFiles();
        if (files == null) {
            CLog.d(TAG, "deleteFiles files == null");
            return ;
        }
        for (File file : files) {
            // Only plain files directly inside filePath are deleted; subdirectories and their
            // contents are left as they are.
            if (file.isDirectory()) {
            } else {
                file.delete();
            }
        }
    }
    /**
     * 返回外存根目录路径,若sdcard不存在则返回空
     * 
     * @return
     */
    public static String getRootPath() {
        // Builds the path as external storage root plus "/" plus mRootDirName only when a card is
        // present and the name is set; otherwise it returns the empty string, which getCrashPath
        // and getLogPath turn into null.
        return (AppUtils.existSDCard()
                && mRootDirName != null && mRootDirName.length() > 0) ? Environment
                .getExternalStorageDirectory() + "/" + mRootDirName : "";
    }
    
    /**
     * 返回崩溃日志文件夹
     * 
     * @return
     */
    public static String getCrashPath() {
        // No directory is created here; callers get only the path string and must create it
        // themselves.
        if (getRootPath().length() == 0) {
            return null;
        }
        return getRootPath() + "/crash";
    }
    
    /**
     * 返回日志文件夹
     * 
     * @return
     */
    public static String getLogPath() {
        if (getRootPath().length() == 0) {
            return null;
        }
        return getRootPath() + "/log";
    }
}
