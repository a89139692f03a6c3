package com.alterel.xcamera.media;

import com.alterel.xcamera.util.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the media pipeline writes: saved emoji GIFs go to the camera folder of the shared
 * storage, where the gallery and the media scanner find them; recorded and intermediate clips go
 * to the app's cache. Each call names a new file (its folder is made), none is created.
 */
public class FilePaths {

    /**
     * Shared by all three kinds of path and never reset; guarded by newPath's class lock.
     */
    private static int sequence = 0;

    /** A new GIF path in the camera folder, for a saved emoji. */
    public static String newEmojiPath() {
        return newPath(new File(StorageUtils.getStorageRoot(), "DCIM/Camera"), "master_", ".gif");
    }

    /** A new MP4 path in the cache, for a recorded or exported clip. */
    public static String newRecordPath() {
        return newPath(cacheDir("record"), "record_", ".mp4");
    }

    /** A new MP4 path in the cache, for a clip that is deleted after use (such as a reversed one). */
    public static String getTempVideoPath() {
        return newPath(cacheDir("temp"), "temp_", ".mp4");
    }

    private static File cacheDir(String name) {
        return new File(jp.co.cyberagent.android.gpuimage.AppContext.context.getCacheDir(), name);
    }

    /** Folder, prefix, time and a running number, so two calls in one millisecond differ. */
    private static synchronized String newPath(File dir, String prefix, String suffix) {
        // Null when the folder is missing and cannot be made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // A new formatter each call: SimpleDateFormat is not thread safe. Names look like temp_<17
        // digit time>_3.mp4.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return new File(dir, prefix + time + "_" + (sequence++) + suffix).getAbsolutePath();
    }
}
