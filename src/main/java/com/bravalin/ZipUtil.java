/*
 * Extracts with zip4j entry by entry into destDir, and passes the password only when it is
 * non-null and non-empty. The callback gets each entry's name before that entry is written, and
 * "100" after the archive is closed; a path that is not a file throws before any callback.
 */
package com.bravalin;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks a zip, with or without a password, reporting each entry before it is written.
 */
public class ZipUtil {
    public interface Callback {
        void call(String msg) throws InterruptedException;
    }

    public static void unzip(File zip, String destDir, String password, Callback callback) throws IOException, InterruptedException {
        if (!zip.isFile()) {
            throw new IOException("No such zip: " + zip);
        }
        try (ZipFile zipFile = password == null || password.isEmpty() ? new ZipFile(zip) : new ZipFile(zip, password.toCharArray())) {
            for (FileHeader header : zipFile.getFileHeaders()) {
                callback.call(header.getFileName());
                zipFile.extractFile(header, destDir);
            }
        }
        callback.call("100");
    }
}
