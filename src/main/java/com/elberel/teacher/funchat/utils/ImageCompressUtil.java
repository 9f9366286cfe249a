/*
 * Two entry points each start a new thread that runs compress() on each path and hand the results
 * to a callback on that thread. A callback that touches views has to post its work to the main
 * thread. compress() first reads only the image bounds, picks a power-of-two sample size and
 * decodes at that size. It then writes a JPEG into the cache folder, and clearCache() deletes that
 * folder.
 */
package com.elberel.teacher.funchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elberel.teacher.funchat.AppContants;
import com.welvonor.publicutils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks pictures before upload: at most MAX_SIDE pixels on the long side, saved as JPEG into a
 * cache folder. The work runs on a background thread and the callbacks come from it too.
 */
public class ImageCompressUtil {

    /**
     * Limits the decoded long side only through power-of-two sampling, so the result can come out
     * well under it.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * The JPEG quality (0 to 100) passed to Bitmap.compress.
     */
    private static final int QUALITY = 80;

    public interface ProcessImgListCallBack {
        void compressSuccess(List<String> imgList);
    }

    public interface ProcessImgCallBack {
        void compressSuccess(String imgPath);
    }

    public static void compressImageList(Context context, final List<String> paths, final ProcessImgListCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The results keep the input order, and a picture that failed keeps its original
                // path, so the list is as long as the input.
                List<String> result = new ArrayList<String>();
                for (String path : paths) {
                    result.add(compress(path));
                }
                callBack.compressSuccess(result);
            }
        }).start();
    }

    public static void compressImage(Context context, final String path, final ProcessImgCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.compressSuccess(compress(path));
            }
        }).start();
    }

    /**
     * Deletes every compressed copy.
     */
    public static void clearCache() {
        // Files still being written by a running compression may be deleted too.
        FileUtils.delete(cacheDir());
    }

    private static File cacheDir() {
        return new File(AppContants.APP_IMAGE_CACHE_DIR(), "compress");
    }

    /**
     * Returns the compressed copy's path, or the original path when it can't be decoded or saved.
     */
    private static String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without holding the pixels in memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For example, 4000x3000 gives 4000 at sample 1, 2000 at sample 2 and 1000 at sample 4, so
        // the sample is 4 and the result is about 1000x750. An unreadable file reports negative
        // sizes, so the sample stays 1 and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File dir = cacheDir();
        dir.mkdirs();
        // The millisecond prefix keeps copies of the same file from overwriting each other. The
        // original name is kept, so "a.png" becomes "<millis>_a.png.jpg".
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                stream.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // The bitmap is recycled once the file is written or the write fails, so its pixels
            // are freed on both paths.
            bitmap.recycle();
        }
    }
}
