// Stand-in for the GPUImage fork used by the app: its renderer.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer: draws the current image through one filter. Work queued with a(Runnable) and
 * b(Runnable) runs before and after the draw of each frame; a frame is drawn by onDrawFrame,
 * which the facade and view also call on the requesting thread, since no GL thread draws here.
 * The filter is initialized, sized and drawn only once a surface exists (onSurfaceCreated).
 * Since nothing is rasterised, each draw lays the uploaded picture, unfiltered, into
 * OpenGlUtils' frame, where read-backs find it.
 */
public class l implements GLSurfaceView.Renderer {

    /** Camera-side listener the activities register; the renderer makes no calls to it. */
    public interface a {
    }

    /** Told once a newly set image has been taken in by a frame. */
    public interface b {
        void a();
    }

    /** Told the output size once a frame-buffer request has been taken in by a frame. */
    public interface c {
        void a(int width, int height);
    }

    /** Told the size when the surface changes. */
    public interface d {
        void a(int width, int height, int viewWidth, int viewHeight);
    }

    /** Per-frame hook of an encoder that shares the GL context. */
    public interface e {
        void a(EGLContext context);

        void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                jp.co.cyberagent.android.gpuimage.c.a mvp);

        void a();
    }

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final LinkedList<Runnable> drawQueue = new LinkedList<>();
    private final LinkedList<Runnable> drawEndQueue = new LinkedList<>();
    private final FloatBuffer cubeBuffer = toBuffer(CUBE);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE);
    private final jp.co.cyberagent.android.gpuimage.c.a matrix =
            new jp.co.cyberagent.android.gpuimage.c.a();
    private final List<d> sizeOnceListeners = new ArrayList<>();

    private jp.co.cyberagent.android.gpuimage.d filter;
    private volatile Bitmap image;
    /** The uploaded picture, as the texture holds it. */
    private Bitmap shown;
    private int textureId = -1;
    private int imageWidth;
    private int imageHeight;
    private boolean imageTaken;
    private int outputWidth;
    private int outputHeight;
    private boolean surfaceReady;
    private int offsetX;
    private int offsetY;
    private int maxSize;
    private Rotation rotation = Rotation.NORMAL;
    private r rotationR = r.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private c_2.d scaleType = c_2.d.CENTER_CROP;
    private float red;
    private float green;
    private float blue;
    private int frameBuffer;
    private a_2 frameHelper;
    private a eventListener;
    private b imageListener;
    private d sizeListener;

    public l(jp.co.cyberagent.android.gpuimage.d filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(red, green, blue, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        surfaceReady = true;
        filter.b();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.C());
        filter.a(width, height);
        adjustOffsets();
        if (sizeListener != null) {
            sizeListener.a(width, height, width, height);
        }
        List<d> once;
        synchronized (sizeOnceListeners) {
            once = new ArrayList<>(sizeOnceListeners);
            sizeOnceListeners.clear();
        }
        for (d listener : once) {
            listener.a(width, height, width, height);
        }
    }

    /** Runs the queued work, draws the filter when a surface exists, then runs the end work. */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        runAll(drawQueue);
        if (surfaceReady) {
            OpenGlUtils.frame = layDown();
            filter.a(textureId, cubeBuffer, textureBuffer, matrix);
        }
        runAll(drawEndQueue);
        if (imageTaken) {
            imageTaken = false;
            if (imageListener != null) {
                imageListener.a();
            }
        }
    }

    /** Sets the largest image size to load. */
    public void a(int size) {
        maxSize = size;
    }

    public void a(Rotation value) {
        rotation = value;
    }

    public void a(r value, boolean flipH, boolean flipV) {
        rotationR = value;
        flipHorizontal = flipH;
        flipVertical = flipV;
    }

    /** Sets the image at once and queues its texture upload (recycling it after, if asked). */
    public void a(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        image = bitmap;
        a(new Runnable() {
            @Override
            public void run() {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                shown = recycle ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : bitmap;
                textureId = OpenGlUtils.loadTexture(bitmap, textureId, recycle);
                adjustOffsets();
                imageTaken = true;
            }
        });
    }

    /** Drops the image at once and queues the deletion of its texture. */
    public void b() {
        image = null;
        a(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
                textureId = -1;
                shown = null;
            }
        });
    }

    /** Queues work to run before the next frame's draw. */
    public void a(Runnable task) {
        synchronized (drawQueue) {
            drawQueue.add(task);
        }
    }

    /** Queues work to run after the next frame's draw. */
    public void b(Runnable task) {
        synchronized (drawEndQueue) {
            drawEndQueue.add(task);
        }
    }

    /** Sets the background colour, each part 0 to 255. */
    public void b(int redPart, int greenPart, int bluePart) {
        red = redPart / 255f;
        green = greenPart / 255f;
        blue = bluePart / 255f;
    }

    public void a(a listener) {
        eventListener = listener;
    }

    public void a(b listener) {
        imageListener = listener;
    }

    /** Sets the listener told of every surface change. */
    public void a(d listener) {
        sizeListener = listener;
    }

    /** Adds a listener told of the next surface change only. */
    public void b(d listener) {
        synchronized (sizeOnceListeners) {
            sizeOnceListeners.add(listener);
        }
    }

    /** Sets the frame-buffer helper. */
    public void a(a_2 helper) {
        frameHelper = helper;
    }

    /** Queues the frame buffer to use; the callback (if any) then gets the output size. */
    public void a(final int buffer, final c callback) {
        a(new Runnable() {
            @Override
            public void run() {
                frameBuffer = buffer;
                if (callback != null) {
                    callback.a(outputWidth, outputHeight);
                }
            }
        });
    }

    /** X offset of the image inside the output. */
    public int e() {
        return offsetX;
    }

    /** Y offset of the image inside the output. */
    public int f() {
        return offsetY;
    }

    /** Texture id of the image, -1 when none. */
    public int g() {
        return textureId;
    }

    void setFilter(final jp.co.cyberagent.android.gpuimage.d next) {
        if (!surfaceReady) {
            filter = next;
            return;
        }
        a(new Runnable() {
            @Override
            public void run() {
                filter.c();
                filter = next;
                filter.b();
                GLES20.glUseProgram(filter.C());
                filter.a(outputWidth, outputHeight);
            }
        });
    }

    /** Sets up the surface, or its new size, before a frame, as the GL thread does. */
    void setSurface(int width, int height) {
        if (!surfaceReady) {
            onSurfaceCreated(null, null);
        }
        if (width != outputWidth || height != outputHeight) {
            onSurfaceChanged(null, width, height);
        }
    }

    void setScaleType(c_2.d type) {
        scaleType = type;
        adjustOffsets();
    }

    Bitmap getImage() {
        return image;
    }

    int getMaxSize() {
        return maxSize;
    }

    /** Centres the image in the output, fitted inside or cropped by the scale type. */
    private void adjustOffsets() {
        if (outputWidth <= 0 || outputHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float ratioX = outputWidth / (float) imageWidth;
        float ratioY = outputHeight / (float) imageHeight;
        float ratio = scaleType == c_2.d.CENTER_INSIDE ? Math.min(ratioX, ratioY)
                : Math.max(ratioX, ratioY);
        offsetX = (outputWidth - Math.round(imageWidth * ratio)) / 2;
        offsetY = (outputHeight - Math.round(imageHeight * ratio)) / 2;
    }

    /** The uploaded picture placed in the output as the draw places it, or null. */
    private Bitmap layDown() {
        if (shown == null || shown.isRecycled() || outputWidth <= 0 || outputHeight <= 0) {
            return null;
        }
        Bitmap drawn = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(drawn).drawBitmap(shown, null, new android.graphics.Rect(
                offsetX, offsetY, outputWidth - offsetX, outputHeight - offsetY), null);
        return drawn;
    }

    private static void runAll(LinkedList<Runnable> queue) {
        while (true) {
            Runnable task;
            synchronized (queue) {
                task = queue.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
