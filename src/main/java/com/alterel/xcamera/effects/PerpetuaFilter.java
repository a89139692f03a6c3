package com.alterel.xcamera.effects;

/**
 * Perpetua look: a pastel curve map with a green-blue gradient overlay.
 */
public class PerpetuaFilter extends MappedLookupFilter {

    public PerpetuaFilter() {
        // Curve map as inputImageTexture2, gradient overlay as inputImageTexture3.
        super("filters/perpetua/frag.glsl", "filters/perpetua/map.png", "filters/perpetua/overlay.png");
    }
}
