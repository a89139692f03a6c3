package com.alterel.xcamera.util;

import android.os.Environment;

/**
 * Where the app finds the device's shared storage.
 */
public class StorageUtils {

    /** The root of the shared (external) storage, without a trailing slash. */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
