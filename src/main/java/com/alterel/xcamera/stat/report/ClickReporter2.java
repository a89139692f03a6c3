package com.alterel.xcamera.stat.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports the closing of the sticker panel, and how a sticker's text editor was closed, to the
 * analytics service (not here: it logs).
 */
public class ClickReporter2 {

    public static int source;

    public static void report() {
        AppLog.info("stat sticker panel closed source=" + source);
    }

    /** The camera's call before report(); the service that gathers more is not here. */
    public static void prepare() {
    }

    public static void reset() {
        source = 0;
    }

    /** The first change to a sticker's text in one editing session. */
    public static void onTextEdited(String stickerId) {
        AppLog.info("stat sticker text edited sticker=" + stickerId);
    }

    public static void reportCancel(String stickerId, String text, boolean unchanged) {
        reportTextClosed("cancel", stickerId, text, unchanged);
    }

    public static void reportFinish(String stickerId, String text, boolean unchanged) {
        reportTextClosed("finish", stickerId, text, unchanged);
    }

    public static void reportOutside(String stickerId, String text, boolean unchanged) {
        reportTextClosed("outside", stickerId, text, unchanged);
    }

    public static void reportBack(String stickerId, String text, boolean unchanged) {
        reportTextClosed("back", stickerId, text, unchanged);
    }

    private static void reportTextClosed(String how, String stickerId, String text, boolean unchanged) {
        AppLog.info("stat sticker text " + how + " sticker=" + stickerId + " text=" + text
                + " unchanged=" + unchanged);
    }
}
