package com.alterel.xcamera.effects;

import android.content.Context;

/**
 * Lays a picture from the app's assets (by its alpha) over the whole input.
 */
public class OverlayFilter extends ShaderFilter {
    /**
     * Kept because setOverlayAsset loads pictures after construction.
     */
    private final Context context;

    public OverlayFilter(Context context) {
        this(context, "shaders/overlay_fragment.glsl");
    }

    protected OverlayFilter(Context context, String fragmentAsset) {
        super(context, fragmentAsset);
        this.context = context;
    }

    public void setOverlayAsset(String path) {
        // Replaces inputImageTexture2; the old texture is released at the next draw before the
        // upload.
        setInput(0, jp.co.cyberagent.android.gpuimage.AssetLoader.loadBitmap(context, path));
    }
}
