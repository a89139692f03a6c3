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
 * Renderer: draws the current image through one filter. Work queued with runOnDraw and
 * runOnDrawEnd runs before and after the draw of each frame; a frame is drawn by onDrawFrame,
 * which the facade and view also call on the requesting thread, since no GL thread draws here.
 * The filter is initialized, sized and drawn only once a surface exists (onSurfaceCreated).
 * Since nothing is rasterised, each draw lays the uploaded picture, unfiltered, into
 * OpenGlUtils' frame, where read-backs find it.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    /** Camera-side listener the activities register; the renderer makes no calls to it. */
    public interface EventListener {
    }

    /** Told once a newly set image has been taken in by a frame. */
    public interface ImageUploadedListener {
        void onImageUploaded();
    }

    /** Told the output size once a frame-buffer request has been taken in by a frame. */
    public interface FrameSizeCallback {
        void onFrameSize(int width, int height);
    }

    /** Told the size when the surface changes. */
    public interface SurfaceSizeListener {
        void onSurfaceSizeChanged(int width, int height, int viewWidth, int viewHeight);
    }

    /** Per-frame hook of an encoder that shares the GL context. */
    public interface RenderListener {
        void onRenderStart(EGLContext context);

        void onFrameRendered(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                MatrixStack mvp);

        void onRenderStop();
    }

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final LinkedList<Runnable> drawQueue = new LinkedList<>();
    private final LinkedList<Runnable> drawEndQueue = new LinkedList<>();
    /**
     * Both buffers stay fixed here. GPUImage rebuilds its cube and texture coordinates from the
     * scale type, rotation and flips.
     */
    private final FloatBuffer cubeBuffer = toBuffer(CUBE);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE);
    private final MatrixStack matrix = new MatrixStack();
    private final List<SurfaceSizeListener> sizeOnceListeners = new ArrayList<>();

    private GPUImageFilter filter;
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
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;
    private float red;
    private float green;
    private float blue;
    private int frameBuffer;
    private FrameBufferHelper frameHelper;
    private EventListener eventListener;
    private ImageUploadedListener imageListener;
    private SurfaceSizeListener sizeListener;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(red, green, blue, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        surfaceReady = true;
        filter.onInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        adjustOffsets();
        if (sizeListener != null) {
            sizeListener.onSurfaceSizeChanged(width, height, width, height);
        }
        List<SurfaceSizeListener> once;
        synchronized (sizeOnceListeners) {
            once = new ArrayList<>(sizeOnceListeners);
            sizeOnceListeners.clear();
        }
        for (SurfaceSizeListener listener : once) {
            listener.onSurfaceSizeChanged(width, height, width, height);
        }
    }

    /** Runs the queued work, draws the filter when a surface exists, then runs the end work. */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        runAll(drawQueue);
        if (surfaceReady) {
            OpenGlUtils.frame = layDown();
            filter.onDraw(textureId, cubeBuffer, textureBuffer, matrix);
        }
        runAll(drawEndQueue);
        if (imageTaken) {
            imageTaken = false;
            if (imageListener != null) {
                imageListener.onImageUploaded();
            }
        }
    }

    /** Sets the largest image size to load. */
    public void setMaxImageSize(int size) {
        maxSize = size;
    }

    public void setRotation(Rotation value) {
        rotation = value;
    }

    public void setRotation(Rotation value, boolean flipH, boolean flipV) {
        rotation = value;
        flipHorizontal = flipH;
        flipVertical = flipV;
    }

    /** Sets the image at once and queues its texture upload (recycling it after, if asked). */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        image = bitmap;
        runOnDraw(new Runnable() {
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
    public void deleteImage() {
        image = null;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
                textureId = -1;
                shown = null;
            }
        });
    }

    /** Queues work to run before the next frame's draw. */
    public void runOnDraw(Runnable task) {
        synchronized (drawQueue) {
            drawQueue.add(task);
        }
    }

    /** Queues work to run after the next frame's draw. */
    public void runOnDrawEnd(Runnable task) {
        synchronized (drawEndQueue) {
            drawEndQueue.add(task);
        }
    }

    /** Sets the background colour, each part 0 to 255. */
    public void setBackgroundColor(int redPart, int greenPart, int bluePart) {
        red = redPart / 255f;
        green = greenPart / 255f;
        blue = bluePart / 255f;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setImageUploadedListener(ImageUploadedListener listener) {
        imageListener = listener;
    }

    /** Sets the listener told of every surface change. */
    public void setSurfaceSizeListener(SurfaceSizeListener listener) {
        sizeListener = listener;
    }

    /** Adds a listener told of the next surface change only. */
    public void addNextSurfaceSizeListener(SurfaceSizeListener listener) {
        synchronized (sizeOnceListeners) {
            sizeOnceListeners.add(listener);
        }
    }

    /** Sets the frame-buffer helper. */
    public void setFrameBufferHelper(FrameBufferHelper helper) {
        frameHelper = helper;
    }

    /** Queues the frame buffer to use; the callback (if any) then gets the output size. */
    public void setFrameBuffer(final int buffer, final FrameSizeCallback callback) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                frameBuffer = buffer;
                if (callback != null) {
                    callback.onFrameSize(outputWidth, outputHeight);
                }
            }
        });
    }

    /** X offset of the image inside the output. */
    public int getOffsetX() {
        return offsetX;
    }

    /** Y offset of the image inside the output. */
    public int getOffsetY() {
        return offsetY;
    }

    /** Texture id of the image, -1 when none. */
    public int getImageTextureId() {
        return textureId;
    }

    void setFilter(final GPUImageFilter next) {
        if (!surfaceReady) {
            filter = next;
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                filter.onDestroy();
                filter = next;
                filter.onInit();
                GLES20.glUseProgram(filter.getProgram());
                filter.onOutputSizeChanged(outputWidth, outputHeight);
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

    void setScaleType(GPUImage.ScaleType type) {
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
        float ratio = scaleType == GPUImage.ScaleType.CENTER_INSIDE ? Math.min(ratioX, ratioY)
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
