package com.alterel.xcamera.util;

import android.content.Context;
import android.view.View;

import com.alterel.xcamera.config.AppConfig;

/**
 * The watermark settings that the editors' watermark views follow, and view measuring.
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
        // The context is not used; the switch alone decides.
        return !isWatermarkEnabled();
    }

    /** Name of the watermark to show; its drawable is "watermark_" + name. */
    public static String getWatermarkName(Context context) {
        // Always "1", whatever the context, so every watermark view shows watermark_1.
        return DEFAULT_WATERMARK;
    }

    /** The view's size {width, height} when it may be as large as it likes. */
    public static int[] measureSize(View view) {
        // UNSPECIFIED in both directions lets the view take the size it wants. The view is only
        // measured, not laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }
}
