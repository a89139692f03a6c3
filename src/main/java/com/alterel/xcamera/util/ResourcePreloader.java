package com.alterel.xcamera.util;

import com.alterel.xcamera.ui.emotion.EmotionHotTextLoader;

/**
 * Gets the caption (GIF) mode's hot texts ready the first time the camera enters that mode: their
 * first reading copies the bundled files into the app's folder, which is done off the UI thread.
 */
public class ResourcePreloader {

    private static volatile boolean loaded;

    public static boolean isLoaded() {
        return loaded;
    }

    /** Reads the hot texts in the background; isLoaded() is true from the start of the load. */
    public static void load() {
        // Set before the task runs, so a call during the load does not start another.
        loaded = true;
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // Only the size is logged; reading the list is what copies the files.
                AppLog.debug("preloaded hot texts: " + EmotionHotTextLoader.loadHotTexts().size());
            }
        });
    }
}
