package com.alterel.xcamera.stat.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports what a saved or shared emoji was made with to the analytics service, which is not here:
 * it logs.
 */
public class EditStatReport {

    public static int page;
    public static int action;
    public static int source;
    public static String watermarkName;
    public static int textState;
    public static String text;
    public static String textColor;
    public static int stickerCategory;
    public static int stickerPosition;
    public static String effectName;

    /**
     * Logs the static fields as they stand and clears none, so leftovers from an earlier save show
     * unless they are reassigned.
     */
    public static void report() {
        AppLog.info("stat edit page=" + page + " action=" + action + " source=" + source
                + " watermark=" + watermarkName + " text=" + textState + "/" + text + "/" + textColor
                + " sticker=" + stickerCategory + "/" + stickerPosition + " effect=" + effectName);
    }

    /** Reports an edit of the camera's caption text. */
    public void report(byte source, byte picked, byte result, String text, String color, byte input,
                       byte page) {
        // Logs only its arguments and leaves the static fields untouched.
        AppLog.info("stat caption source=" + source + " picked=" + picked + " result=" + result
                + " text=" + text + " color=" + color + " input=" + input + " page=" + page);
    }
}
