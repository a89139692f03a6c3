package com.alterel.xcamera.flags;

import com.alterel.xcamera.permission.MeizuUtils;

/**
 * Switches fixed for this build of the app, or set by the device it runs on.
 */
public class ConfigFlags {

    /** Whether the hot-text files are read with the alternate reader; this build uses the plain one. */
    public static boolean useAlternate() {
        // Always false, so callers never take the alternate reader in this build.
        return false;
    }

    /**
     * Whether the camera keeps its pictures in DCIM itself, as Flyme does, so that the folder
     * named DCIM is the camera's.
     */
    public static boolean isDcimNameEnabled() {
        // Asked of the device at each call; nothing is stored here.
        return MeizuUtils.isFlyme();
    }
}
