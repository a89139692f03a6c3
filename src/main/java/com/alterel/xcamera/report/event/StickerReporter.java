package com.alterel.xcamera.report.event;

/**
 * Where the sticker panel was opened from, for the analytics service (which is not here).
 */
public class StickerReporter {

    /**
     * Process-wide and never cleared in this class; a value stays until it is overwritten.
     */
    public static int source;
}
