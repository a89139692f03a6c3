package com.alterel.xcamera.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp, sp and pixels, rounding to the nearest pixel. The forms without a context
 * use the display metrics of the system resources.
 */
public class DimenUtils {

    public static int dpToPx(float dp) {
        return round(dp * metrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int spToPx(Context context, float sp) {
        return round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int pxToDp(Context context, int px) {
        return round(px / context.getResources().getDisplayMetrics().density);
    }

    public static float getScaledDensity() {
        return metrics().scaledDensity;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Adds a half and truncates, which rounds non-negative values to the nearest pixel: 10 dp at
     * density 2.625 is 26.25 px, giving 26; 1.5 dp at density 3 is 4.5, giving 5.
     */
    private static int round(float px) {
        return (int) (px + 0.5f);
    }
}
