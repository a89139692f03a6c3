package com.alterel.xcamera.effects;

/**
 * Sierra look: a faded blow-out, an overlay and a soft curve map.
 */
public class SierraFilter extends MappedLookupFilter {

    public SierraFilter() {
        // Order matters: blow-out as inputImageTexture2, overlay as 3, map as 4.
        super("filters/sierra/frag.glsl", "filters/sierra/blowout.png", "filters/sierra/overlay.png", "filters/sierra/map.png");
    }
}
