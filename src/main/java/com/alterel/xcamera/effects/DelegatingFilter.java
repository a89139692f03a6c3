package com.alterel.xcamera.effects;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.MatrixStack;

/**
 * Draws into an offscreen target and exposes the result as a texture through getTextureId.
 */
public class DelegatingFilter extends GPUImageFilter {

    private FrameBufferTarget innerFilter;

    /**
     * Stays 0 until the first draw.
     */
    private int textureId = 0;

    public int getTextureId() {
        return textureId;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The target is made after the GL program init, so resize or draw before onInit() fails
        // with a null target.
        innerFilter = new FrameBufferTarget();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, MatrixStack mvpMatrix) {
        innerFilter.bind();
        super.onDraw(textureId, cubeBuffer, textureBuffer, mvpMatrix);
        this.textureId = innerFilter.unbind();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        innerFilter.resize(width, height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against destroy running without onInit() having created the target.
        if (null != innerFilter) {
            innerFilter.destroy();
        }
    }
}
