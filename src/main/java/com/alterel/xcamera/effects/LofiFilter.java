package com.alterel.xcamera.effects;

/**
 * Lo-fi look: a strong contrast curve map and a dark vignette.
 */
public class LofiFilter extends MappedLookupFilter {

    public LofiFilter() {
        // Curve map as inputImageTexture2, vignette as inputImageTexture3.
        super("filters/lofi/frag.glsl", "filters/lofi/map.png", "filters/lofi/vignette.png");
    }
}
