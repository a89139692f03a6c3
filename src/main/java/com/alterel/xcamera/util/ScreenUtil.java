package com.alterel.xcamera.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.alterel.xcamera.config.AppConfig;

import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Screen sizes, and the sizes the editors load and show pictures at.
 */
public class ScreenUtil {

    /** A width and height in pixels. */
    public static class ScreenSize {
        public final int width;
        public final int height;

        ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Largest side to load a picture at: the screen's longer side, no more than the GL texture
     * limit the camera recorded (when it recorded one).
     */
    public static int getMaxImageSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size = Math.max(metrics.widthPixels, metrics.heightPixels);
        int textureLimit = AppConfig.getMaxTextureSize();
        // A limit of 0 or less means none was recorded. A 1080x2340 screen with a limit of 2048
        // gives 2048.
        return textureLimit > 0 ? Math.min(size, textureLimit) : size;
    }

    /**
     * Largest side to load a camera picture at: its own longer side (a turn does not change it),
     * at least the preview's longer side and no more than the GL texture limit when one is known.
     */
    public static int calcTextureSize(int previewWidth, int previewHeight, int pictureWidth,
                                      int pictureHeight, Rotation rotation) {
        // The rotation is unused because a turn swaps the sides and leaves the maximum alone.
        // Preview 1920x1080 and picture 4000x3000 with a limit of 4096 give 4000.
        int size = Math.max(Math.max(pictureWidth, pictureHeight), Math.max(previewWidth, previewHeight));
        int textureLimit = AppConfig.getMaxTextureSize();
        return textureLimit > 0 ? Math.min(size, textureLimit) : size;
    }

    /** Size to show a picture of the given size at: the screen's width, keeping its ratio. */
    public static ScreenSize getDisplaySize(Context context, int pictureWidth, int pictureHeight) {
        int width = getScreenWidth(context);
        // An unknown size shows as a square of screen width and avoids dividing by zero.
        if (pictureWidth <= 0 || pictureHeight <= 0) {
            return new ScreenSize(width, width);
        }
        // A 1080-pixel-wide screen and a 4000x3000 picture give 1080x810.
        return new ScreenSize(width, Math.round(width * (float) pictureHeight / pictureWidth));
    }
}
