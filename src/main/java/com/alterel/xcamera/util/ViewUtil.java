package com.alterel.xcamera.util;

import android.content.Context;

import com.alterel.xcamera.config.AppConfig;

/**
 * The watermark settings that the editors' watermark views follow.
 */
public class ViewUtil {

    /** The watermark shown unless another is picked; its drawable is watermark_1. */
    private static final String DEFAULT_WATERMARK = "1";

    /** True while the settings' "photos with watermark" switch is on. */
    public static boolean isWatermarkEnabled() {
        return AppConfig.isTakePhotoWithWaterMark();
    }

    /** True while that switch is off. */
    public static boolean isWatermarkDisabled(Context context) {
        return !isWatermarkEnabled();
    }

    /** Name of the watermark to show; its drawable is "watermark_" + name. */
    public static String getWatermarkName(Context context) {
        return DEFAULT_WATERMARK;
    }
}
