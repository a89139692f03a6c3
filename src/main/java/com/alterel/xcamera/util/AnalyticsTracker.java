package com.alterel.xcamera.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * App-wide figures that the screens read, and how often the sticker lead tip was shown.
 */
public class AnalyticsTracker {

    private static final String PREFS_NAME = "analytics_tracker";
    private static final String KEY_LEAD_COUNT = "sticker_lead_count";

    /** How many times the sticker panel's lead tip has been shown. */
    public static int getLeadCount() {
        // 0 until setLeadCount is first called.
        return preferences().getInt(KEY_LEAD_COUNT, 0);
    }

    public static void setLeadCount(int count) {
        // apply writes to disk in the background, but a read right after already sees the new
        // count.
        preferences().edit().putInt(KEY_LEAD_COUNT, count).apply();
    }

    /** Hands the figures to the analytics service, which is not here: it logs them. */
    public static void flush() {
        AppLog.info("stat tracker lead count=" + getLeadCount());
    }

    private static SharedPreferences preferences() {
        // Depends on AppContext.context having been set before any call here.
        return jp.co.cyberagent.android.gpuimage.AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Size in MB of everything in the app's cache folders (internal and external). */
    public static float getCacheSize() {
        Context context = jp.co.cyberagent.android.gpuimage.AppContext.context;
        long bytes = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Bytes to MB: 5,242,880 bytes gives 5.0.
        return bytes / (1024f * 1024f);
    }

    private static long sizeOf(File file) {
        // getExternalCacheDir gives null when external storage is not there; that counts as 0.
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        // For a plain file listFiles gives null, and its own length is counted. An empty folder
        // adds 0.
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
