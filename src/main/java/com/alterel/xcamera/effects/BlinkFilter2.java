package com.alterel.xcamera.effects;

import android.os.SystemClock;

/**
 * Blink: the picture closes from top and bottom like an eyelid and opens again every 0.8 s.
 */
public class BlinkFilter2 extends ShaderFilter {
    private static final int PERIOD = 800;

    public BlinkFilter2() {
        super("shaders/blink_fragment.glsl");
    }

    /** Sets the uniforms for how far into its cycle the effect is now (0 to 1). */
    @Override
    protected void onDrawArraysPre() {
        float progress = SystemClock.elapsedRealtime() % PERIOD / (float) PERIOD;
        // A triangle wave: lid rises from 0 at progress 0 to 0.5 at progress 0.5, then falls back;
        // e.g. progress 0.25 gives 0.25.
        setUniform("lid", 0.5f - Math.abs(progress - 0.5f));
        super.onDrawArraysPre();
    }
}
