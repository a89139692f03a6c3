package com.alterel.xcamera.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;

import com.alterel.xcamera.effects.beauty.LevelMapper;
import com.alterel.xcamera.effects.beauty.SmallFaceFilter;
import com.alterel.xcamera.effects.particle.BaseDrawFilter;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.util.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.MatrixStack;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * The filter group that the camera, the editors and the video export hand to the renderer. It
 * draws, one after another through offscreen targets: the camera frame (camera mode only),
 * exposure, beauty and small face while they are on, the look filters (corner filters among
 * them) in the order they were added, the sticker's filters, the mapping filter and the special
 * (face action) filter. It then puts the result on the screen and hands it to the render
 * listener (an encoder) and to a pending capture. Filters may be changed from any thread; the
 * chain takes the change on the GL thread, at applyPendingFilters() or the next draw, where new
 * filters are set up and removed ones destroyed.
 */
public class CameraController extends GPUImageFilter {
    /** The camera preview's mode: its chain starts with the camera frame. */
    public static final int MODE_CAMERA = 2;

    /** Texture coordinates for no turn and for 90, 180 and 270 degrees. */
    private static final float[][] ROTATED_COORDS = {
            {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f},
            {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f},
            {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f},
            {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f},
    };

    /** Told once the group is set up on the GL thread; may come on any thread. */
    public interface InitCallback {
        /**
         * Comes at the end of onInit, once the chain is built.
         */
        void onInitFinish();
    }

    /** Gets the picture of the next drawn frame. */
    public interface CaptureCallback {
        /** The picture and a quarter-size thumbnail; both null while nothing has a size yet. */
        void onCaptured(Bitmap bitmap, Bitmap thumbnail);

        /** Degrees (clockwise) to turn the picture by. */
        int getRotation();
    }

    /**
     * Guards the pending lists, exposure, beauty level, changed and the render listener; the GL
     * thread reads them only under it.
     */
    private final Object lock = new Object();
    /**
     * Null unless the mode is MODE_CAMERA; every use checks for that.
     */
    private final YuvFilter source;
    private final ShaderFilter exposureFilter = new ShaderFilter("shaders/exposure_fragment.glsl");
    private final ShaderFilter beautyFilter = new ShaderFilter("shaders/beauty_fragment.glsl");
    private final SmallFaceFilter smallFaceFilter = new SmallFaceFilter();
    private final List<GPUImageFilter> filters = new ArrayList<>();
    private final List<GPUImageFilter> stickerFilters = new ArrayList<>();
    private MappingFilter mappingFilter;
    private GPUImageFilter specialFilter;
    private float exposure;
    private int beautyLevel;
    /**
     * True while the lists differ from the chain; the GL thread clears it when it rebuilds.
     */
    private boolean changed = true;
    private GPUImageRenderer.RenderListener renderListener;
    /**
     * Tells whether the current listener has had onRenderStart; a new listener starts at false.
     */
    private boolean listenerStarted;

    // GL thread state
    private final Set<GPUImageFilter> initialized = Collections.newSetFromMap(new IdentityHashMap<GPUImageFilter, Boolean>());
    /**
     * One offscreen target per chain entry; applyPendingFilters keeps the two counts equal.
     */
    private final List<FrameBufferTarget> targets = new ArrayList<>();
    /**
     * Passes inside the chain draw with this identity matrix; only the final draw to screen uses
     * the caller's matrix.
     */
    private final MatrixStack identity = new MatrixStack();
    /**
     * Replaced only on the GL thread, which walks it without the lock.
     */
    private List<GPUImageFilter> chain = new ArrayList<>();
    private int outputWidth;
    private int outputHeight;

    /**
     * Volatile, as other threads write these and onDraw reads them without the lock.
     */
    private volatile boolean active = true;
    private volatile boolean holdFrames;
    private volatile CaptureCallback capture;
    /**
     * Coordinates for the first filter only, with turn, flip and mirror applied; while null, the
     * caller's coordinates are used.
     */
    private volatile FloatBuffer firstCoords;
    private InitCallback initCallback;
    private CameraEventSource.CameraEventCallback callback;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean mirrored;

    /** Mode 2 is the camera preview; the others (1 pictures, 3 video) draw the renderer's image. */
    public CameraController(int mode) {
        // Only the camera mode gets a YUV source; the other modes draw the texture the renderer
        // passes in.
        source = mode == MODE_CAMERA ? new YuvFilter() : null;
    }

    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public void setCallback(CameraEventSource.CameraEventCallback callback) {
        this.callback = callback;
    }

    public void addFilter(GPUImageFilter filter) {
        // The lists change only under the lock; the GL thread takes them into the chain later.
        synchronized (lock) {
            filters.add(filter);
            changed = true;
        }
    }

    /** Adds the filters in the list's order; the list itself is not kept. */
    public void addFilters(List<GPUImageFilter> list) {
        synchronized (lock) {
            filters.addAll(list);
            changed = true;
        }
    }

    public void removeFilter(GPUImageFilter filter) {
        synchronized (lock) {
            // Drops only the first entry equal to the filter.
            filters.remove(filter);
            changed = true;
        }
    }

    public void removeFilters(List<GPUImageFilter> list) {
        synchronized (lock) {
            // Drops every entry equal to one in the list.
            filters.removeAll(list);
            changed = true;
        }
    }

    public void addStickerFilters(List<GPUImageFilter> list) {
        synchronized (lock) {
            stickerFilters.addAll(list);
            changed = true;
        }
    }

    public void removeStickerFilters(List<GPUImageFilter> list) {
        synchronized (lock) {
            stickerFilters.removeAll(list);
            changed = true;
        }
    }

    /** Sets the mapping filter, in place of the one before. */
    public void setMappingFilter(MappingFilter filter) {
        synchronized (lock) {
            // The old filter is not destroyed here; the GL thread destroys it when it leaves the
            // chain.
            mappingFilter = filter;
            changed = true;
        }
    }

    public void clearMappingFilter() {
        setMappingFilter(null);
    }

    /** Sets the face-action filter, drawn last, in place of the one before. */
    public void setSpecialFilter(GPUImageFilter filter) {
        synchronized (lock) {
            specialFilter = filter;
            changed = true;
        }
    }

    public void clearSpecialFilter() {
        setSpecialFilter(null);
    }

    /** Exposure from -0.5 to 0.5 stops; 0 takes the exposure pass out. */
    public void setExposure(float exposure) {
        // The uniform takes effect at once; the flag makes the next rebuild add or drop the
        // exposure pass.
        exposureFilter.setUniform("exposure", exposure);
        synchronized (lock) {
            this.exposure = exposure;
            changed = true;
        }
    }

    /** Beauty level 0 (off) to 5. */
    public void setBeautyLevel(int level) {
        // E.g. level 3 gives the shader 0.6.
        beautyFilter.setUniform("level", level / 5.0f);
        synchronized (lock) {
            beautyLevel = level;
            changed = true;
        }
    }

    /** Small-face level 0 (off) to 3, as LevelMapper maps it to a strength. */
    public void setSmallFaceLevel(int level) {
        // Only the flag goes under the lock; a strength of 0 or less keeps the pass out of the
        // chain at the next rebuild.
        smallFaceFilter.setStrength(LevelMapper.levelToStrength(level));
        synchronized (lock) {
            changed = true;
        }
    }

    /** Pauses or resumes the animation of the particle effects in the group. */
    public void setPaused(boolean paused) {
        // Walks the filters the lists hold now, which may not yet match the chain being drawn.
        for (GPUImageFilter filter : currentFilters()) {
            if (filter instanceof BaseDrawFilter) {
                ((BaseDrawFilter) filter).setPaused(paused);
            }
        }
    }

    /** An inactive group draws nothing, so nothing is drawn with released resources. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        updateFirstCoords();
    }

    /** Turns and flips the image as the first filter reads it. */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        updateFirstCoords();
    }

    /** Forwards each drawn frame to the listener (an encoder sharing the GL context). */
    public void setRenderListener(GPUImageRenderer.RenderListener listener) {
        synchronized (lock) {
            renderListener = listener;
            // A new listener gets its own onRenderStart on the next drawn frame.
            listenerStarted = false;
        }
    }

    /** Detaches the render listener, after the frame being drawn, and tells it to release. */
    public void stopEncoding() {
        GPUImageRenderer.RenderListener listener;
        synchronized (lock) {
            // Taken and cleared under the lock, so onDraw hands it no frame once this returns;
            // onRenderStop runs outside the lock.
            listener = renderListener;
            renderListener = null;
        }
        if (listener != null) {
            listener.onRenderStop();
        }
    }

    /** Captures the next frame the group draws. */
    public void capture(CaptureCallback callback) {
        // The GL thread takes the callback at the end of its next draw; a second call before that
        // replaces the first.
        capture = callback;
    }

    /** Holds the camera frame on screen for a capture: new preview frames are dropped. */
    public void prepareCapture() {
        holdFrames = true;
    }

    public void resumePreview() {
        holdFrames = false;
    }

    /** Ends a capture: preview frames come in again and a capture not yet made is dropped. */
    public void finishCapture() {
        holdFrames = false;
        capture = null;
    }

    /** Takes in a camera preview frame (NV21); a new frame size is set up on the GL thread first. */
    public void onPreviewFrame(byte[] data, final int width, final int height) {
        // Frames are dropped outside camera mode and while a capture holds the picture.
        if (source == null || holdFrames) {
            return;
        }
        // Same size as before: the frame goes to the source at once, under its texture lock.
        synchronized (source.textureLock) {
            if (width == source.frameWidth && height == source.frameHeight) {
                source.updateFrame(data, width, height);
                return;
            }
        }
        // A new size is set up on the GL thread. This frame is dropped, and the next frame of that
        // size goes through.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                synchronized (source.textureLock) {
                    // Checked again, as several frames may have queued the same resize.
                    if (width != source.frameWidth || height != source.frameHeight) {
                        source.setFrameSize(width, height);
                    }
                }
            }
        });
    }

    /** The camera stopped: its last frame is dropped and the callback told, to redraw without it. */
    public void stop() {
        if (source != null) {
            // The frame is dropped before the callback, so a redraw it starts does not show the
            // old frame.
            source.dropFrame();
        }
        if (callback != null) {
            callback.onCameraStopped();
        }
    }

    /** Orientation of the camera frames, as given with their size. */
    public int getCameraOrientation() {
        return inputOrientation;
    }

    @Override
    public void onInputSizeChanged(int width, int height, int orientation) {
        super.onInputSizeChanged(width, height, orientation);
        // Every current filter gets the size, even one not yet set up; a new filter gets it again
        // when it is initialised.
        for (GPUImageFilter filter : currentFilters()) {
            filter.onInputSizeChanged(width, height, orientation);
        }
    }

    /** Takes the filter changes into the chain; runs on the GL thread. */
    public void applyPendingFilters() {
        List<GPUImageFilter> next;
        synchronized (lock) {
            // Nothing is built before init; onInit sets changed and rebuilds.
            if (!mIsInitialized || !changed) {
                return;
            }
            changed = false;
            // Only the snapshot is taken under the lock; set-up and teardown run outside it, on
            // the GL thread.
            next = currentFilters();
        }
        // Walks a copy, as the set changes inside the loop. Filters no longer listed are destroyed
        // before new ones are set up.
        for (GPUImageFilter filter : new ArrayList<>(initialized)) {
            if (!next.contains(filter)) {
                initialized.remove(filter);
                filter.onDestroy();
            }
        }
        for (GPUImageFilter filter : next) {
            // The set compares by identity; add answers false for a filter already set up, so each
            // one is initialised once.
            if (initialized.add(filter)) {
                filter.onInit();
                // Sizes known before the filter joined are replayed to it.
                if (outputWidth > 0 && outputHeight > 0) {
                    filter.onOutputSizeChanged(outputWidth, outputHeight);
                }
                if (inputWidth > 0 && inputHeight > 0) {
                    filter.onInputSizeChanged(inputWidth, inputHeight, inputOrientation);
                }
            }
        }
        // The number of targets follows the chain length, e.g. going from 5 filters to 3 destroys
        // the last two targets.
        while (targets.size() < next.size()) {
            FrameBufferTarget target = new FrameBufferTarget();
            target.resize(outputWidth, outputHeight);
            targets.add(target);
        }
        while (targets.size() > next.size()) {
            targets.remove(targets.size() - 1).destroy();
        }
        // Swapped in only once every filter is set up and has a target.
        chain = next;
    }

    /** The filters to draw now, in drawing order. */
    List<GPUImageFilter> currentFilters() {
        // A fresh list, so a caller may keep it while the lists change.
        synchronized (lock) {
            List<GPUImageFilter> list = new ArrayList<>();
            if (source != null) {
                list.add(source);
            }
            // Passes at their neutral value stay out of the chain, e.g. exposure 0 or beauty level
            // 0.
            if (exposure != 0) {
                list.add(exposureFilter);
            }
            if (beautyLevel > 0) {
                list.add(beautyFilter);
            }
            if (smallFaceFilter.getStrength() > 0) {
                list.add(smallFaceFilter);
            }
            list.addAll(filters);
            list.addAll(stickerFilters);
            if (mappingFilter != null) {
                list.add(mappingFilter);
            }
            if (specialFilter != null) {
                list.add(specialFilter);
            }
            return list;
        }
    }

    /** Init on a new GL context: every filter is set up anew, then the callback is told. */
    @Override
    public void onInit() {
        super.onInit();
        // Records from an earlier context are dropped and the targets rebuilt, so every filter is
        // set up afresh.
        initialized.clear();
        for (FrameBufferTarget target : targets) {
            target.destroy();
        }
        targets.clear();
        synchronized (lock) {
            // Forces the rebuild even when no filter changed.
            changed = true;
        }
        // The callback comes only after the chain is built.
        applyPendingFilters();
        if (initCallback != null) {
            initCallback.onInitFinish();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        outputWidth = width;
        outputHeight = height;
        // Only the built chain is resized; filters that join later get the size in
        // applyPendingFilters.
        for (GPUImageFilter filter : chain) {
            filter.onOutputSizeChanged(width, height);
        }
        for (FrameBufferTarget target : targets) {
            target.resize(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, MatrixStack mvpMatrix) {
        // Queued tasks, such as a frame resize, run before the chain is updated and drawn.
        runPendingOnDrawTasks();
        applyPendingFilters();
        // Nothing is drawn while inactive, before init or, in camera mode, before a frame has
        // arrived; the render listener and a capture then wait too.
        if (!active || !mIsInitialized || (source != null && !source.hasFrame())) {
            return;
        }
        int texture = textureId;
        // The turned coordinates apply only to the first pass; every later pass reads an upright
        // offscreen texture.
        FloatBuffer coords = firstCoords != null ? firstCoords : textureBuffer;
        for (int i = 0; i < chain.size(); i++) {
            FrameBufferTarget target = targets.get(i);
            target.bind();
            chain.get(i).onDraw(texture, cubeBuffer, coords, identity);
            texture = target.unbind();
            coords = textureBuffer;
        }
        // With an empty chain this draws the input texture directly.
        super.onDraw(texture, cubeBuffer, coords, mvpMatrix);
        // The listener is read and fed under the lock, so stopEncoding cannot detach it mid-frame.
        synchronized (lock) {
            if (renderListener != null) {
                // onRenderStart comes with the first frame, on the GL thread, so the listener can
                // share the current context.
                if (!listenerStarted) {
                    listenerStarted = true;
                    renderListener.onRenderStart(EGL14.eglGetCurrentContext());
                }
                renderListener.onFrameRendered(texture, cubeBuffer, coords, mvpMatrix);
            }
        }
        // Taken after the frame is on screen, so the read-back holds this frame.
        CaptureCallback pending = capture;
        if (pending != null) {
            capture = null;
            deliverCapture(pending);
        }
    }

    /** Pause (GL thread): each filter lets go of what it can reload. */
    public void pause() {
        for (GPUImageFilter filter : chain) {
            filter.onPauseFilter();
        }
    }

    /** Resume (GL thread): each filter reloads what it let go of. */
    public void resume() {
        for (GPUImageFilter filter : chain) {
            filter.onResumeFilter();
        }
    }

    /** Destroys every filter and target (GL thread) and detaches the render listener. */
    public void release() {
        // The listener goes first, so it is told to release before the filters and targets are
        // destroyed.
        stopEncoding();
        synchronized (lock) {
            filters.clear();
            stickerFilters.clear();
            mappingFilter = null;
            specialFilter = null;
            // Cleared, so later draws set no filters up again until something changes.
            changed = false;
        }
        for (GPUImageFilter filter : initialized) {
            filter.onDestroy();
        }
        initialized.clear();
        // An empty chain, so a later draw touches no destroyed filter.
        chain = new ArrayList<>();
        for (FrameBufferTarget target : targets) {
            target.destroy();
        }
        targets.clear();
        onDestroy();
    }

    /** Reads back the frame on screen (GL rows run bottom up), turned as the callback asks. */
    private void deliverCapture(CaptureCallback callback) {
        // Before the first output size there is nothing to read, but the callback still gets an
        // answer, with nulls.
        if (outputWidth <= 0 || outputHeight <= 0) {
            callback.onCaptured(null, null);
            return;
        }
        // 4 bytes per pixel, e.g. 720 x 1280 needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(outputWidth * outputHeight * 4)
                .order(ByteOrder.nativeOrder());
        OpenGlUtils.readPixels(outputWidth, outputHeight, pixels);
        Bitmap frame = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        Matrix matrix = new Matrix();
        // Rows are flipped first (GL reads bottom up), then turned; the turn works on the flipped
        // picture.
        matrix.postScale(1f, -1f);
        matrix.postRotate(callback.getRotation());
        Bitmap picture = Bitmap.createBitmap(frame, 0, 0, outputWidth, outputHeight, matrix, false);
        // A quarter of each side, at least 1 pixel, e.g. 1280 x 720 gives 320 x 180.
        Bitmap thumbnail = Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / 4),
                Math.max(1, picture.getHeight() / 4), true);
        callback.onCaptured(picture, thumbnail);
    }

    private void updateFirstCoords() {
        // Cloned, as every instance shares the table rows.
        float[] coords = ROTATED_COORDS[rotation.ordinal()].clone();
        // Mirroring flips across; together with flipHorizontal the two cancel.
        boolean flipX = flipHorizontal != mirrored;
        for (int i = 0; i < coords.length; i += 2) {
            if (flipX) {
                // Even indices are x and odd ones y; a flip maps c to 1 - c.
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        // The GL thread picks up the new coordinates on its next draw.
        firstCoords = BufferUtils.toFloatBuffer(coords);
    }
}
