// Stand-in for the GPUImage fork used by the app: its vignette blend filter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Blend filter over a second picture (a vignette): keeps the bitmap it is given.
 */
public class VignetteBlendFilter extends GPUImageFilter {

    private Bitmap blend;

    /** Sets the second picture. */
    public void setBitmap(Bitmap bitmap) {
        blend = bitmap;
    }
}
