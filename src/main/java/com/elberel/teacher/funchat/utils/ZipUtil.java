/*
 * Writes a folder tree into a zip archive by walking it depth first: zipFolder opens the output
 * and hands the root to zip, which adds one entry per folder and per file. Each entry is named by
 * its path from the root folder's own name, joined with '/'. copy moves bytes in 8 KB chunks and
 * is also used when unpacking.
 */
package com.elberel.teacher.funchat.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Zips the folder srcPath, itself included, into the file zipPath, replacing it.
     */
    public static void zipFolder(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new FileNotFoundException(srcPath);
        }
        // FileOutputStream creates or truncates zipPath. The finally closes the stream, which
        // finishes the archive, even when reading a file fails.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            zip(out, src, src.getName());
        } finally {
            out.close();
        }
    }

    private static void zip(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing "/" marks the entry as a folder, so empty folders survive in the
            // archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zip(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
