package com.welvonor.publicutils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. A missing file is left alone.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
