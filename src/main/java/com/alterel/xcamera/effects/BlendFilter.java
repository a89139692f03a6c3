package com.alterel.xcamera.effects;

import android.graphics.Bitmap;

/**
 * Blends a second picture over the input by a blend mode.
 */
public class BlendFilter extends ShaderFilter {

    /** Blend modes, each with its fragment shader. */
    public enum BlendMode {
        /**
         * Each mode names its own fragment shader, so a new mode needs its own shader asset.
         */
        BLEND_HARDLIGHT("shaders/blend_hardlight_fragment.glsl");

        private final String shader;

        BlendMode(String shader) {
            this.shader = shader;
        }
    }

    public BlendFilter(BlendMode mode) {
        super(mode.shader);
    }

    /** Sets the picture to blend. */
    public void setBitmap(Bitmap bitmap) {
        // Input slot 0 holds the picture that is blended over the frame.
        setInput(0, bitmap);
    }
}
