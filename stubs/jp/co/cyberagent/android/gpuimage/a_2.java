// Stand-in for the GPUImage fork used by the app: the frame-buffer helper (class "a" of the
// fork, renamed because the fork also has a package "a").
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Frame-buffer helper: keeps the texture and offsets it is asked for and hands out its frame
 * buffer id, made once through GLES20.
 */
public class a_2 {

    /** The shared helper the renderer is given. */
    public static final a_2 c = new a_2();

    private int frameBuffer = 0;
    private int textureId = -1;
    private int offsetX;
    private int offsetY;
    private boolean switchFilters;

    /** Keeps the texture, offsets and filter-switch flag; returns the frame buffer id. */
    public int a(int texture, int x, int y, boolean switching) {
        offsetX = x;
        offsetY = y;
        switchFilters = switching;
        return a(texture);
    }

    /** Keeps the texture; returns the frame buffer id, made on first use. */
    public int a(int texture) {
        textureId = texture;
        if (frameBuffer == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
        }
        return frameBuffer;
    }
}
