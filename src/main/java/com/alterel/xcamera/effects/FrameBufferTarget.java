package com.alterel.xcamera.effects;

import android.opengl.GLES20;

/**
 * An offscreen draw target: a frame buffer with a texture of the output size, which a filter
 * draws into between bind() and unbind(); the texture then feeds the next filter.
 */
public class FrameBufferTarget {
    private int frameBuffer;
    private int texture;
    private int width;
    private int height;

    /** Makes the frame buffer and texture anew at the given size. */
    public void resize(int width, int height) {
        // The old frame buffer and texture are deleted first, so calling resize again does not
        // leak them.
        destroy();
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null data allocates storage without contents; bind clears it before each use.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // With the texture on colour attachment 0, every draw while bound goes into the texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Both are unbound, so later drawing goes to the screen and later texture calls leave this
        // texture alone.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Directs drawing into the target. */
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // The viewport stays at the target size after unbind; the caller sets the screen viewport
        // again.
        GLES20.glViewport(0, 0, width, height);
        // Clears to transparent black, so nothing from the previous draw shows through.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** Directs drawing back to the screen; returns the texture holding what was drawn. */
    public int unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return texture;
    }

    public void destroy() {
        // Zero means nothing has been made yet or it was already deleted; a second destroy does
        // nothing.
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[] {frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[] {texture}, 0);
            frameBuffer = 0;
            texture = 0;
        }
    }
}
