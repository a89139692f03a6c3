// Stand-in for the GPUImage fork used by the app: its overlay filter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.nio.FloatBuffer;

/**
 * Overlay filter that lays a second picture (frame, sticker, decoration) over the input: keeps
 * the bitmap it is given, and, as nothing is rasterised here, lays it over OpenGlUtils' frame
 * when it draws.
 */
public class j extends GPUImageFilter {

    private Bitmap overlay;

    /** Sets the overlay picture. */
    public void a(Bitmap bitmap) {
        overlay = bitmap;
    }

    @Override
    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
            jp.co.cyberagent.android.gpuimage.c.a mvp) {
        super.a(textureId, cubeBuffer, textureBuffer, mvp);
        Bitmap drawn = OpenGlUtils.frame;
        if (A && overlay != null && !overlay.isRecycled() && drawn != null) {
            new Canvas(drawn).drawBitmap(overlay, null,
                    new Rect(0, 0, drawn.getWidth(), drawn.getHeight()), null);
        }
    }
}
