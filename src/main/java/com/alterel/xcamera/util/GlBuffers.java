package com.alterel.xcamera.util;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL buffer-object helpers.
 */
public class GlBuffers {

    /** Uploads the floats into a new static array buffer and returns its id (0 on failure). */
    public static int createBuffer(FloatBuffer data) {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        if (ids[0] == 0) {
            return 0;
        }
        // Rewinds so the upload starts at the first float. The size sent is the whole capacity,
        // not what remains after the position.
        data.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.capacity() * Float.BYTES, data, GLES20.GL_STATIC_DRAW);
        // Unbinds so later GL calls cannot change this buffer. Must run on a thread with a current
        // GL context.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return ids[0];
    }
}
