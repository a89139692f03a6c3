package com.alterel.xcamera.effects;

import android.os.SystemClock;

/**
 * Shake: every 0.6 s the picture jolts larger and its colour channels split, then settles.
 */
public class ShakeBrowFilter extends ShaderFilter {
    private static final int PERIOD = 600;

    public ShakeBrowFilter() {
        super("shaders/shake_fragment.glsl");
    }

    /** Sets the uniforms for how far into its cycle the effect is now (0 to 1). */
    @Override
    protected void onDrawArraysPre() {
        // For example, 150 ms into a cycle gives 0.25, so a scale of 1.075 and an offset of 0.015;
        // the jolt is largest at the start.
        float progress = SystemClock.elapsedRealtime() % PERIOD / (float) PERIOD;
        setUniform("scale", 1.0f + 0.1f * (1.0f - progress));
        setUniform("offset", 0.02f * (1.0f - progress));
        // Called after setting the uniforms, so they reach the shader at this same draw.
        super.onDrawArraysPre();
    }
}
