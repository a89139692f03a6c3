package com.alterel.xcamera.effects;

/**
 * Willow look: black and white through a luminance curve, with a soft glow.
 */
public class WillowFilter extends MappedLookupFilter {

    public WillowFilter() {
        // Glow as inputImageTexture2, luminance curve map as inputImageTexture3.
        super("filters/willow/frag.glsl", "filters/willow/glow.png", "filters/willow/map.png");
    }
}
