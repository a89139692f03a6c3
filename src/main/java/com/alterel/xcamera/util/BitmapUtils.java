package com.alterel.xcamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers of the editors and the export pipeline.
 */
public class BitmapUtils {

    /**
     * Decodes a drawable (a watermark, a sticker) for a picture of the given width: it keeps the
     * share of the width that it has on the screen, where the user placed it. Null when the
     * resource cannot be decoded.
     */
    public static Bitmap decodeResource(Context context, int resId, int width) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        // Picture width over screen width: a 90 px sticker on a 1080 px screen, saved at 2160 px,
        // becomes 180 px.
        float ratio = width / (float) context.getResources().getDisplayMetrics().widthPixels;
        // At least 1 px each way, since createScaledBitmap fails on a size of 0.
        return scale(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)));
    }

    /** The bitmap scaled to the size (filtered); the bitmap itself when it has that size. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // Filtering smooths the pixels when scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
