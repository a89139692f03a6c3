/*
 * clean goes through the internal and external cache folders and hands each entry inside to
 * delete, which empties a folder depth-first before removing it; failed deletions are only logged,
 * so files can be left behind.
 */
package com.alterel.xcamera.storage.cache;

import android.content.Context;

import com.alterel.xcamera.util.AppLog;

import java.io.File;

/**
 * Empties the app's cache folders (internal and external), keeping the folders themselves.
 */
public class CacheCleaner {

    public static void clean() {
        Context context = jp.co.cyberagent.android.gpuimage.AppContext.context;
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            // getExternalCacheDir is null when shared storage is unavailable, and listFiles is
            // null on an I/O error; either skips that folder.
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        AppLog.info("cache cleaned");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            AppLog.warn("could not delete " + file);
        }
    }
}
