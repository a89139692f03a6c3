package com.alterel.xcamera.effects;

/**
 * Amaro look: a soft blow-out, an overlay and a warm curve map.
 */
public class AmaroFilter extends MappedLookupFilter {

    public AmaroFilter() {
        // The fragment shader comes first, then the blow-out, overlay and map pictures.
        super("filters/amaro/frag.glsl", "filters/amaro/blowout.png", "filters/amaro/overlay.png", "filters/amaro/map.png");
    }
}
