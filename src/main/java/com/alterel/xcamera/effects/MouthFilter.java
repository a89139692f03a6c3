package com.alterel.xcamera.effects;

import android.os.SystemClock;

/**
 * Soul out: a faint, growing copy of the picture rises off it once a second.
 */
public class MouthFilter extends ShaderFilter {
    private static final int PERIOD = 1000;

    public MouthFilter() {
        super("shaders/soul_out_fragment.glsl");
    }

    /** Sets the uniforms for how far into its cycle the effect is now (0 to 1). */
    @Override
    protected void onDrawArraysPre() {
        // For example, at 1250 ms the progress is 0.25, which gives a scale of 1.15 and an alpha
        // of 0.3.
        float progress = SystemClock.elapsedRealtime() % PERIOD / (float) PERIOD;
        setUniform("scale", 1.0f + 0.6f * progress);
        setUniform("alpha", 0.4f * (1.0f - progress));
        // Called after setting the uniforms, so the superclass sends them at this same draw.
        super.onDrawArraysPre();
    }
}
