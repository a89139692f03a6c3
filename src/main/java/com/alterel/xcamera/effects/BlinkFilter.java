package com.alterel.xcamera.effects;

import android.os.SystemClock;

/**
 * Brow flash: the picture flashes bright and fades back every 0.8 s.
 */
public class BlinkFilter extends ShaderFilter {
    private static final int PERIOD = 800;

    public BlinkFilter() {
        super("shaders/flash_fragment.glsl");
    }

    /** Sets the uniforms for how far into its cycle the effect is now (0 to 1). */
    @Override
    protected void onDrawArraysPre() {
        // E.g. at 1,200 ms since boot, progress is 400/800 = 0.5, so flash is 0.25. Each cycle it
        // falls from 0.5 to 0.
        float progress = SystemClock.elapsedRealtime() % PERIOD / (float) PERIOD;
        setUniform("flash", 0.5f * (1.0f - progress));
        super.onDrawArraysPre();
    }
}
