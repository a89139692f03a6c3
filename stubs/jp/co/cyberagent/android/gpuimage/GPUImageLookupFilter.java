// Stand-in for the GPUImage fork used by the app: its colour lookup-table filter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Lookup-table filter: keeps the lookup bitmap and the intensity it is given.
 */
public class GPUImageLookupFilter extends GPUImageFilter {

    private float intensity = 1.0f;
    private Bitmap lookup;

    /** Sets the intensity, 0 to 1. */
    public void setIntensity(float value) {
        intensity = value;
    }

    /** Sets the lookup-table bitmap. */
    public void setBitmap(Bitmap bitmap) {
        lookup = bitmap;
    }
}
