package com.alterel.xcamera.flags;

/**
 * Switches fixed for this build of the app.
 */
public class ConfigFlags {

    /** Whether the hot-text files are read with the alternate reader; this build uses the plain one. */
    public static boolean useAlternate() {
        return false;
    }
}
