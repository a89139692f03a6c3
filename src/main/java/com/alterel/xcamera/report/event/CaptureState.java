package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * What a saved picture was made with, reported to the analytics service (not here: it logs).
 */
public class CaptureState {

    public static int from;
    public static int saveType;
    public static int blackCorner;
    public static int blurCorner;
    public static int pasterState;
    public static int textState;
    public static int stickerCount;
    public static String stickerName;
    public static String filterName;
    public static String pasterName;
    public static String watermarkName;

    public static void report() {
        AppLog.info("stat save from=" + from + " type=" + saveType + " filter=" + filterName
                + " blackCorner=" + blackCorner + " blurCorner=" + blurCorner
                + " paster=" + pasterState + "/" + pasterName + " text=" + textState
                + " sticker=" + stickerName + " x" + stickerCount + " watermark=" + watermarkName);
    }
}
