/*
 * Extracts a zip archive into a folder on a new background thread for each call and reports back
 * through UpZipListener on the main thread. upZipFile optionally clears the target, then calls
 * unzip and posts the matching callback. The url and lid values are only handed back to the
 * listener so it can tell which request finished. unzip stops with an IOException at the first
 * entry whose path resolves outside the output folder.
 */
package com.elberel.teacher.funchat.utils;

import android.os.Handler;
import android.os.Looper;

import com.welvonor.publicutils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a course zip off the main thread and reports on the main thread.
 */
public class ZipUtils {

    public interface UpZipListener {
        void upZipSuccess(String url, int lid, String outputPath);

        void upZipFialed(String url, int lid, File zipFile, String errorDesc);
    }

    /**
     * Unpacks zipFile into outputPath. With deleteOld, what outputPath held before is removed
     * first, as after a fresh download; otherwise files are written over it.
     */
    public static void upZipFile(final String url, final int lid, final File zipFile, final String outputPath,
                                 final boolean deleteOld, final UpZipListener listener) {
        // This handler is created on the calling thread but bound to the main looper, so both
        // callbacks run on the UI thread whichever thread calls upZipFile.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File outDir = new File(outputPath);
                    if (deleteOld) {
                        FileUtils.delete(outDir);
                    }
                    unzip(zipFile, outDir);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.upZipSuccess(url, lid, outputPath);
                        }
                    });
                } catch (final IOException e) {
                    // Only IOException is caught here. The failure text is the exception's
                    // toString, that is, its class name followed by its message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.upZipFialed(url, lid, zipFile, String.valueOf(e));
                        }
                    });
                }
            }
        }).start();
    }

    private static void unzip(File zipFile, File outDir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            // The trailing separator makes the prefix test exact. With root /data/c/, an entry
            // resolving to /data/c2/x fails while /data/c/x passes. An entry like ../x is rejected
            // before it is written, but entries before it stay extracted.
            String root = outDir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(outDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive may list a file before its folder, or have no folder entries at all,
                // so each file's parent folders are created here.
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    ZipUtil.copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
