package com.alterel.xcamera.util;

import android.content.Context;

import java.io.File;

/**
 * App-wide figures that the screens read.
 */
public class AnalyticsTracker {

    /** Size in MB of everything in the app's cache folders (internal and external). */
    public static float getCacheSize() {
        Context context = jp.co.cyberagent.a.a.a.a;
        long bytes = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return bytes / (1024f * 1024f);
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
