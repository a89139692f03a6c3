package com.alterel.xcamera.effects;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.c.a;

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
    public void b() {
        super.b();
        // The target is made after the GL program init, so resize or draw before b() fails with a
        // null target.
        innerFilter = new FrameBufferTarget();
    }

    @Override
    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, a mvpMatrix) {
        innerFilter.bind();
        super.a(textureId, cubeBuffer, textureBuffer, mvpMatrix);
        this.textureId = innerFilter.unbind();
    }

    @Override
    public void a(int width, int height) {
        super.a(width, height);
        innerFilter.resize(width, height);
    }

    @Override
    public void c() {
        super.c();
        // Guards against destroy running without b() having created the target.
        if (null != innerFilter) {
            innerFilter.destroy();
        }
    }
}
