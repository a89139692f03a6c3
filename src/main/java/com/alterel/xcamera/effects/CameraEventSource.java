package com.alterel.xcamera.effects;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The first filter of the camera chain: takes in the camera's preview frames (copied into its
 * planes by the subclass) and draws the latest one, uploading its planes to textures at each draw.
 * Nothing is drawn before the first frame or after the frame was dropped.
 */
public abstract class CameraEventSource extends GPUImageFilter {

    /** Told of camera events that the screen shows. */
    public interface CameraEventCallback {
        /** The camera stopped; its last frame is no longer drawn. */
        void onCameraStopped();
    }

    protected final Object textureLock = new Object();
    protected final Object bufferLock = new Object();
    protected int frameWidth;
    protected int frameHeight;
    protected int uvWidth;
    protected int uvHeight;
    protected int ySize;
    protected int uvSize;
    protected ByteBuffer yBuffer;
    /** Set when the frame being copied is to be thrown away. */
    protected volatile boolean frameDropped;
    /** Set once the latest frame was drawn, until the next one comes in. */
    protected volatile boolean frameRequested;
    /**
     * Set to true only by updateFrame and to false by setFrameSize and dropFrame; volatile, since
     * hasFrame can be called from a thread other than the one that sets it.
     */
    private volatile boolean frameAvailable;

    public CameraEventSource(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** A new frame size: a frame of the old size is no longer drawn. */
    public void setFrameSize(int width, int height) {
        frameAvailable = false;
    }

    /** The frame (of the current size) is in the planes: it is drawn from the next draw on. */
    protected void updateFrame(byte[] data, int width, int height) {
        frameAvailable = true;
    }

    /** Throws away the frame being copied, if any, and the latest one. */
    public void dropFrame() {
        // Both flags change under textureLock, so code that holds that lock never sees one changed
        // without the other.
        synchronized (textureLock) {
            frameDropped = true;
            frameAvailable = false;
        }
    }

    public boolean hasFrame() {
        return frameAvailable;
    }

    /** Uploads the planes of the latest frame to their textures and binds them. */
    protected abstract void bindFrameTextures();

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        bindFrameTextures();
        // Set only after the textures were bound, so it marks a frame that has actually been
        // drawn.
        frameRequested = true;
    }

    /** Makes a texture of the given size and format, for a plane uploaded at each draw. */
    protected int createTexture(int width, int height, int format) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge and no mipmaps let OpenGL ES 2.0 sample a texture whose sides are not
        // powers of two, such as most frame sizes.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Storage only; the null data leaves the contents undefined until the first upload at a
        // draw.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, null);
        // Unbound so that later texture calls cannot change this texture by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }
}
