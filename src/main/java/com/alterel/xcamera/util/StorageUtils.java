package com.alterel.xcamera.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app finds the device's shared storage.
 */
public class StorageUtils {

    /** The root of the shared (external) storage, without a trailing slash. */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The folder the editors save pictures in (made when missing): the app's own camera folder,
     * which the gallery also groups bursts from.
     */
    public static String getSaveDir() {
        // The folder name is fixed. Changing it moves where new pictures go and leaves older ones
        // behind.
        File dir = new File(getStorageRoot(), "\u76f8\u673a");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
