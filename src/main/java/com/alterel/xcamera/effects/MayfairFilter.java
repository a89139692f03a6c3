package com.alterel.xcamera.effects;

/**
 * Mayfair look: a warm centre glow over a pink-tinted curve map.
 */
public class MayfairFilter extends MappedLookupFilter {

    public MayfairFilter() {
        // Curve map as inputImageTexture2, glow as inputImageTexture3.
        super("filters/mayfair/frag.glsl", "filters/mayfair/map.png", "filters/mayfair/glow.png");
    }
}
