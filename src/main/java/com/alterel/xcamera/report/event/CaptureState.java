package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * What a picture or clip was made with, reported to the analytics service (not here: it logs):
 * by the photo editor when it saves, by the camera when it shoots.
 */
public class CaptureState {

    public static int from;
    /** The screen that opened the sticker panel (3 is the emoji editor). */
    public static int source;
    public static int saveType;
    public static int blackCorner;
    public static int blurCorner;
    public static int pasterState;
    public static int textState;
    public static int stickerCount;
    public static int stickerName;
    public static String filterName;
    public static String pasterName;
    public static String watermarkName;
    public static int actionType;
    public static int speedMode;
    public static int playMode;
    public static String text;

    // the camera's shot: how the filter was picked (1 swipe, 2 tap), ratio (1 full, 2 3:4,
    // 3 square), shot type and source, facing (1 front, 2 back), caption state and sticker
    public static int level;
    public static int ratio;
    public static int captureType;
    public static int captureSource;
    public static int cameraFacing;
    public static int inputState;
    public static int mappingType;
    public static int stickerId;
    public static int stickerType;
    public static String textColor;
    public static String subtitleText;
    public static String subtitleColor;

    /**
     * Clears nothing, so fields left from an earlier save or shot appear in the next line unless
     * they are reset or reassigned.
     */
    public static void report() {
        AppLog.info("stat save from=" + from + " source=" + source + " type=" + saveType
                + " filter=" + filterName
                + " blackCorner=" + blackCorner + " blurCorner=" + blurCorner
                + " paster=" + pasterState + "/" + pasterName + " text=" + textState
                + " sticker=" + stickerName + " x" + stickerCount + " watermark=" + watermarkName
                + " action=" + actionType + " speed=" + speedMode + " play=" + playMode
                + " clip=" + text + " shot=" + captureType + "/" + captureSource + " level=" + level + " ratio=" + ratio
                + " facing=" + cameraFacing + " caption=" + inputState + "/" + subtitleText + "/"
                + subtitleColor + "/" + textColor + " mapping=" + mappingType + " sticker="
                + stickerType + "/" + stickerId);
    }

    /** Clears the camera's shot fields, as a new camera screen starts. */
    public static void reset() {
        // Only the camera's fields and the two corner flags are cleared; from, source, saveType,
        // the names, text, speed and play modes keep their last values.
        level = 0;
        // The ratio goes back to 1 (full), not to 0 like the other codes.
        ratio = 1;
        captureType = 0;
        captureSource = 0;
        cameraFacing = 0;
        inputState = 0;
        mappingType = 0;
        stickerId = 0;
        stickerType = 0;
        textColor = null;
        subtitleText = null;
        subtitleColor = null;
        blackCorner = 0;
        blurCorner = 0;
    }
}
