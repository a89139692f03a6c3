package com.alterel.xcamera.ui.activity;

import android.graphics.Bitmap;

/**
 * Hands the camera's picture to the photo editor: the camera puts its quick preview (thumbnail)
 * and the full picture here before it opens the editor; a full picture that comes later is handed
 * to the editor's callback.
 */
public class PictureHolder {

    /** Told when the full picture arrives. */
    public interface PictureCallback {
        void onPictureReady(Bitmap bitmap);
    }

    /**
     * Static, so only one picture is held at a time; each put replaces the one before.
     */
    private static Bitmap bitmap;
    private static Bitmap thumbnail;
    private static PictureCallback callback;

    /** Keeps the full picture and tells the waiting editor, if any. */
    public static void putBitmap(Bitmap picture) {
        bitmap = picture;
        // A null picture clears the slot without telling the callback.
        if (callback != null && picture != null) {
            callback.onPictureReady(picture);
        }
    }

    public static void putThumbnail(Bitmap preview) {
        thumbnail = preview;
    }

    /** The full picture, or null while none has come. */
    public static Bitmap getFrameBitmap() {
        return bitmap;
    }

    /** The quick preview of the picture, or null. */
    public static Bitmap getPreviewBitmap() {
        return thumbnail;
    }

    /**
     * Only one editor listens at a time. Setting a callback replaces the earlier one; pass null to
     * stop listening.
     */
    public static void setCallback(PictureCallback pictureCallback) {
        callback = pictureCallback;
    }
}
