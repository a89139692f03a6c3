package com.alterel.xcamera.effects;

/**
 * Clarendon look: brightened highlights and cooled shadows from one curve map.
 */
public class ClarendonFilter extends MappedLookupFilter {

    public ClarendonFilter() {
        // The curve map is the shader's only extra input, inputImageTexture2.
        super("filters/clarendon/frag.glsl", "filters/clarendon/map.png");
    }
}
