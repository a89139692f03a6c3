// Stand-in for the GPUImage fork used by the app: its GPUImage facade (class "c" of the fork,
// renamed because the fork also has a package "c").
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Facade over one renderer and the GLSurfaceView it is set on. A render request asks the view
 * to render and also draws a frame on the calling thread, since no GL thread draws here. The
 * "filtered" picture it hands back is a copy of the input image, unfiltered.
 */
public class c_2 {

    /** How the image is fitted into the output. */
    public enum d {
        CENTER_INSIDE, CENTER_CROP
    }

    private final l renderer;
    private GLSurfaceView surfaceView;

    public c_2(Context context, jp.co.cyberagent.android.gpuimage.d filter) {
        renderer = new l(filter);
    }

    /** Sets the view to render on (GLES 2, render when dirty) and requests a render. */
    public void a(GLSurfaceView view) {
        surfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        a();
    }

    /**
     * Requests a render: the view is asked, and a frame is drawn on this thread, once the view
     * has a size on a surface of that size, set up first as the GL thread would.
     */
    public void a() {
        if (surfaceView != null) {
            surfaceView.requestRender();
            if (surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0) {
                renderer.setSurface(surfaceView.getWidth(), surfaceView.getHeight());
            }
        }
        renderer.onDrawFrame(null);
    }

    public l e() {
        return renderer;
    }

    /** Returns the image with the filter applied: here a copy of the input image, or null. */
    public Bitmap d() {
        Bitmap current = renderer.getImage();
        if (current == null || current.isRecycled()) {
            return null;
        }
        Bitmap.Config config = current.getConfig() != null ? current.getConfig()
                : Bitmap.Config.ARGB_8888;
        return current.copy(config, true);
    }

    /** Drops the image and requests a render. */
    public void f() {
        renderer.b();
        a();
    }
}
