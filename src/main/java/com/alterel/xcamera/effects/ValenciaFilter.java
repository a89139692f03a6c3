package com.alterel.xcamera.effects;

/**
 * Valencia look: a faded warm curve map and a colour gradient map.
 */
public class ValenciaFilter extends MappedLookupFilter {

    public ValenciaFilter() {
        // Curve map as inputImageTexture2, gradient map as inputImageTexture3.
        super("filters/valencia/frag.glsl", "filters/valencia/map.png", "filters/valencia/gradient.png");
    }
}
