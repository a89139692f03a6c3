// Stand-in for the GPUImage fork used by the app: its frame-buffer helper.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Frame-buffer helper: keeps the texture and offsets it is asked for and hands out its frame
 * buffer id, made once through GLES20.
 */
public class FrameBufferHelper {

    /** The shared helper the renderer is given. */
    public static final FrameBufferHelper SHARED = new FrameBufferHelper();

    private int frameBuffer = 0;
    private int textureId = -1;
    private int offsetX;
    private int offsetY;
    private boolean switchFilters;

    /** Keeps the texture, offsets and filter-switch flag; returns the frame buffer id. */
    public int getFrameBuffer(int texture, int x, int y, boolean switching) {
        offsetX = x;
        offsetY = y;
        switchFilters = switching;
        return getFrameBuffer(texture);
    }

    /** Keeps the texture; returns the frame buffer id, made on first use. */
    public int getFrameBuffer(int texture) {
        textureId = texture;
        if (frameBuffer == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
        }
        return frameBuffer;
    }
}
