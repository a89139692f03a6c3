// Stand-in for the GPUImage fork used by the app: its GPUImage facade.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Facade over one renderer and the GLSurfaceView it is set on. A render request asks the view
 * to render and also draws a frame on the calling thread, since no GL thread draws here. The
 * "filtered" picture it hands back is a copy of the input image, unfiltered.
 */
public class GPUImage {

    /** How the image is fitted into the output. */
    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    private final GPUImageRenderer renderer;
    private GLSurfaceView surfaceView;

    public GPUImage(Context context, GPUImageFilter filter) {
        renderer = new GPUImageRenderer(filter);
    }

    /** Sets the view to render on (GLES 2, render when dirty) and requests a render. */
    public void setGLSurfaceView(GLSurfaceView view) {
        surfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    /**
     * Requests a render: the view is asked, and a frame is drawn on this thread, once the view
     * has a size on a surface of that size, set up first as the GL thread would.
     */
    public void requestRender() {
        if (surfaceView != null) {
            surfaceView.requestRender();
            if (surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0) {
                renderer.setSurface(surfaceView.getWidth(), surfaceView.getHeight());
            }
        }
        // GPUImage only asks the view to render. This stub also draws here, on the caller's
        // thread, even when no view is set.
        renderer.onDrawFrame(null);
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    /** Returns the image with the filter applied: here a copy of the input image, or null. */
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap current = renderer.getImage();
        if (current == null || current.isRecycled()) {
            return null;
        }
        Bitmap.Config config = current.getConfig() != null ? current.getConfig()
                : Bitmap.Config.ARGB_8888;
        return current.copy(config, true);
    }

    /** Drops the image and requests a render. */
    public void deleteImage() {
        renderer.deleteImage();
        requestRender();
    }
}
