package com.alterel.xcamera.effects;

import android.content.Context;

/**
 * Oil painting: smooths the input into flat strokes (a Kuwahara-style mean of the calmest
 * quarter around each pixel) and lays a canvas texture over it.
 */
public class OilPaintFilter extends OverlayFilter {

    public OilPaintFilter(Context context) {
        // The canvas picture is still set by setOverlayAsset as input 0.
        super(context, "shaders/oil_paint_fragment.glsl");
    }

    /** The shader steps one output pixel at a time. */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture units; for example, 720 pixels wide gives about 0.00139.
        setUniform("texelWidth", 1.0f / width);
        setUniform("texelHeight", 1.0f / height);
    }
}
