/*
 * Base for overlay effects that draw their own geometry instead of the incoming texture. onDraw
 * ignores its texture, buffer and matrix arguments and calls drawContent with this class's own
 * matrix, inside a blend that uses the factors from setBlendFunc. hide() stops drawing, and with
 * it the running of queued runOnDraw tasks, until show() is called.
 */
package com.alterel.xcamera.effects.particle;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.MatrixStack;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public abstract class BaseDrawFilter extends GPUImageFilter {

    protected MatrixStack mvpMatrix = new MatrixStack();

    private boolean hidden = false;

    /**
     * Both start at 0 (GL_ZERO) until setBlendFunc is called.
     */
    private int blendSrc;
    private int blendDst;

    public BaseDrawFilter(String VertexShader, String FragmentShader) {
        super(VertexShader, FragmentShader);
    }

    public void hide() {
        hidden = true;
    }

    public void show() {
        hidden = false;
    }

    public void setBlendFunc(int blendSrc, int blendDst) {
        this.blendSrc = blendSrc;
        this.blendDst = blendDst;
    }

    public abstract void setPaused(boolean paused);

    @Override
    public void onInit() {
        // Only compiles the program, without calling super.onInit(), so subclasses look up their
        // own uniform and attribute locations after this returns.
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mIsInitialized = true;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A 45° vertical field of view with near plane 1 and far plane 10, viewed from z = 3
        // toward the origin.
        mvpMatrix.setPerspective(45, (float) width / (float) height, 1f, 10f);
        // view matrix
        mvpMatrix.setLookAt(0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer,
                                                  FloatBuffer textureBuffer, MatrixStack mvpMatrix) {
        if (!hidden) {
            GLES20.glUseProgram(mGLProgId);
            runPendingOnDrawTasks();

            if (mIsInitialized) {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(blendSrc, blendDst);
                drawContent(this.mvpMatrix);
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
    }

    protected abstract void drawContent(MatrixStack mvpMatrix);
}
