package com.alterel.xcamera.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes text files as UTF-8.
 */
public class FileUtils {

    /** Returns the file's text, or null when it can't be read. */
    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readText(in);
        } catch (IOException e) {
            AppLog.warn("file " + file + " unreadable: " + e);
            return null;
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream. It returns 0 only for an empty buffer, which
        // this one is not.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Decodes all the bytes at once, so a multi-byte character split across two reads still
        // decodes whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Writes the text to the file, after what it holds when append is set; false on failure. */
    public static boolean writeText(String text, File file, boolean append) {
        // Null text writes nothing and leaves the file untouched.
        if (text == null) {
            return false;
        }
        // Makes the missing parent folders first, so a file in a new folder can be written.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            AppLog.warn("file " + file + " not written: " + e);
            return false;
        }
    }
}
