package com.alterel.xcamera.stat.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports how the emoji editor's sticker panel was left to the analytics service, which is not
 * here: it logs.
 */
public class ActionStats {

    public static int source;
    /** The camera's capture mode (1 photo, 2 caption) for the next report. */
    public static int state;

    /**
     * Logs only source; state is not part of this line.
     */
    public static void report() {
        AppLog.info("stat sticker panel left source=" + source);
    }

    /**
     * Clears only source; state keeps its value.
     */
    public static void reset() {
        source = 0;
    }
}
