package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports how a text sticker's input was used to the analytics service, which is not here: it
 * logs.
 */
public class TextEventLogger {

    public static void onEditStart(String stickerId) {
        AppLog.info("stat text edit start sticker=" + stickerId);
    }

    public static void onFinish(String stickerId, String text, boolean unchanged) {
        log("finish", stickerId, text, unchanged);
    }

    public static void onCancel(String stickerId, String text, boolean unchanged) {
        log("cancel", stickerId, text, unchanged);
    }

    public static void onOutsideClick(String stickerId, String text, boolean unchanged) {
        log("outside", stickerId, text, unchanged);
    }

    public static void onBack(String stickerId, String text, boolean unchanged) {
        log("back", stickerId, text, unchanged);
    }

    /** How a caption was written (picked hot text or typed), with its text and colour. */
    public void report(byte page, byte input, byte state, String text, String color, byte source, byte from) {
        // Instance method, unlike the static ones above; bytes print as signed decimals.
        AppLog.info("stat caption page=" + page + " input=" + input + " state=" + state + " text=" + text
                + " color=" + color + " source=" + source + " from=" + from);
    }

    /**
     * Shared by the four ways an edit ends; only the word after "stat text" tells them apart. A
     * null id or text prints as "null".
     */
    private static void log(String how, String stickerId, String text, boolean unchanged) {
        AppLog.info("stat text " + how + " sticker=" + stickerId + " text=" + text
                + " unchanged=" + unchanged);
    }
}
