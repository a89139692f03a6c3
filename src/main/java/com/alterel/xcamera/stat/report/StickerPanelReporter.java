package com.alterel.xcamera.stat.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports the closing of the sticker panel, and the first edit of a sticker's text, to the
 * analytics service (not here: it logs).
 */
public class StickerPanelReporter {

    public static int source;

    public static void report() {
        AppLog.info("stat sticker panel closed source=" + source);
    }

    /** The camera's call before report(); the service that gathers more is not here. */
    public static void prepare() {
    }

    /**
     * Clears only source.
     */
    public static void reset() {
        source = 0;
    }

    /** The first change to a sticker's text in one editing session. */
    public static void onTextEdited(String stickerId) {
        // Logs on every call; keeping to the first edit of a session is left to the caller.
        AppLog.info("stat sticker text edited sticker=" + stickerId);
    }
}
