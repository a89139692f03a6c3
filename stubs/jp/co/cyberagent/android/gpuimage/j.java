// Stand-in for the GPUImage fork used by the app: its overlay filter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Overlay filter that lays a second picture (frame, sticker, decoration) over the input: keeps
 * the bitmap it is given.
 */
public class j extends GPUImageFilter {

    private Bitmap overlay;

    /** Sets the overlay picture. */
    public void a(Bitmap bitmap) {
        overlay = bitmap;
    }
}
