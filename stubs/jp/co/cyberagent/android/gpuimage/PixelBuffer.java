// Stand-in for the GPUImage fork used by the app: its offscreen pixel buffer.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLSurfaceView;

/**
 * Offscreen target of a fixed size for a renderer. No EGL surface is made: setting a renderer
 * tells it a surface of this size exists, and each render draws one frame.
 */
public class PixelBuffer {

    private final int width;
    private final int height;
    private GLSurfaceView.Renderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Sets the renderer and tells it the surface was created at this size. */
    public void setRenderer(GLSurfaceView.Renderer target) {
        renderer = target;
        // GPUImage's PixelBuffer makes an EGL pbuffer context first. Here the calls are made with
        // no context.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /** Renders one frame. */
    public void renderFrame() {
        if (renderer != null) {
            renderer.onDrawFrame(null);
        }
    }

    /** Releases the buffer; the renderer is no longer driven. */
    public void destroy() {
        renderer = null;
    }
}
