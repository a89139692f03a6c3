package com.alterel.xcamera.effects;

import android.content.Context;

/**
 * One pass of a corner blur, blurring more the further a pixel is from the centre: pass 1
 * blurs across, pass 2 down, so the two are used together. flipVertical turns the mask upside
 * down for pictures drawn bottom row first.
 */
public class BlurCornerFilter extends ShaderFilter {
    private final int pass;

    public BlurCornerFilter(Context context, int pass, boolean flipVertical) {
        super(context, "shaders/blur_corner_fragment.glsl");
        // pass must be 1 or 2; any other value leaves both offsets at 0.
        this.pass = pass;
        setUniform("flipVertical", flipVertical ? 1.0f : 0.0f);
    }

    /** The blur steps one output pixel along its pass's direction. */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Each pass sets only one offset, e.g. pass 1 at width 720 steps 1/720 across and leaves
        // the vertical offset at 0.
        setUniform("texelWidthOffset", pass == 1 ? 1.0f / width : 0.0f);
        setUniform("texelHeightOffset", pass == 2 ? 1.0f / height : 0.0f);
    }
}
