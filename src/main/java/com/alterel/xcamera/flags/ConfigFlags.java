package com.alterel.xcamera.flags;

import com.alterel.xcamera.permission.MeizuUtils;

/**
 * Switches that depend on the device the app runs on.
 */
public class ConfigFlags {

    /**
     * Whether the camera keeps its pictures in DCIM itself, as Flyme does, so that the folder
     * named DCIM is the camera's.
     */
    public static boolean isDcimNameEnabled() {
        return MeizuUtils.isFlyme();
    }
}
