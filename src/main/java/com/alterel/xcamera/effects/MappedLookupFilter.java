package com.alterel.xcamera.effects;

/**
 * Colour filter that looks each channel up in a curve map picture (256 wide, one curve a
 * channel); the named looks add their own shader and pictures (blow-outs, overlays, gradients).
 */
public class MappedLookupFilter extends ShaderFilter {

    public MappedLookupFilter(String mapAsset) {
        // The map becomes inputImageTexture2 of the shared lookup shader.
        this("shaders/mapped_lookup_fragment.glsl", mapAsset);
    }

    /** The pictures become the shader's inputs in order, read from the app's assets. */
    protected MappedLookupFilter(String fragmentAsset, String... inputAssets) {
        super(fragmentAsset);
        for (int i = 0; i < inputAssets.length; i++) {
            // Loaded now, on the constructing thread; input i is uploaded at the first draw as
            // inputImageTexture(i + 2).
            setInput(i, jp.co.cyberagent.android.gpuimage.AssetLoader.loadBitmap(jp.co.cyberagent.android.gpuimage.AppContext.context, inputAssets[i]));
        }
    }
}
