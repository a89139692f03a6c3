package com.alterel.xcamera.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's server files: fetches a URL and returns its bytes as served (the files are
 * plain, so nothing is decoded).
 */
public class Decryptor {

    private static final int TIMEOUT_MS = 15000;

    /** Returns the body served at the URL; an unreachable URL or an error status throws. */
    public static byte[] decrypt(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read wait at most 15 s before throwing.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read answers -1 at the end of the body, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs after the stream is closed, and also when reading throws.
            connection.disconnect();
        }
    }

    /** The alternate reader; the files are plain either way, so it reads as decrypt does. */
    public static byte[] decryptAlternate(String url) throws IOException {
        return decrypt(url);
    }
}
