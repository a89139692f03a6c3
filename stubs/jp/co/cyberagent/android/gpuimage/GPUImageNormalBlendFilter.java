// Stand-in for the GPUImage fork used by the app: its normal-blend (overlay) filter.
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
public class GPUImageNormalBlendFilter extends GPUImageFilter {

    private Bitmap overlay;

    /** Sets the overlay picture. */
    public void setBitmap(Bitmap bitmap) {
        overlay = bitmap;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
            MatrixStack mvp) {
        // Nothing is rasterised here, so the overlay is stretched over the whole frame on the CPU.
        // GPUImage blends it in a fragment shader instead.
        super.onDraw(textureId, cubeBuffer, textureBuffer, mvp);
        Bitmap drawn = OpenGlUtils.frame;
        if (mIsInitialized && overlay != null && !overlay.isRecycled() && drawn != null) {
            new Canvas(drawn).drawBitmap(overlay, null,
                    new Rect(0, 0, drawn.getWidth(), drawn.getHeight()), null);
        }
    }
}
