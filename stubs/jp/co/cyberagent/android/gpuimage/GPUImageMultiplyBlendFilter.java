// Stand-in for the GPUImage fork used by the app: its multiply-blend filter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Multiply-blend filter over a second picture: keeps the bitmap it is given.
 */
public class GPUImageMultiplyBlendFilter extends GPUImageFilter {

    private Bitmap blend;

    /** Sets the second picture. */
    public void setBitmap(Bitmap bitmap) {
        blend = bitmap;
    }
}
