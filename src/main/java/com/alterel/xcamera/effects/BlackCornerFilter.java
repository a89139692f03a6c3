package com.alterel.xcamera.effects;

/**
 * Darkens the corners: a black vignette from 30% of the way out to full black at 75%.
 */
public class BlackCornerFilter extends ShaderFilter {

    public BlackCornerFilter() {
        super("shaders/black_corner_fragment.glsl");
        // Set in the constructor, so every instance gets the same vignette.
        setUniform("vignetteStart", 0.3f);
        setUniform("vignetteEnd", 0.75f);
    }
}
