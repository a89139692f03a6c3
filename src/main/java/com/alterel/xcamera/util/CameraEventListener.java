package com.alterel.xcamera.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.alterel.xcamera.config.AppConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.FrameBufferHelper;
import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The camera screen's hold on the camera device: opens the saved camera (front or back) once the
 * camera permission is granted, at a preview size that suits the screen's ratio mode, hands each
 * preview frame to the screen and asks the renderer to draw it, switches between the front and
 * the back camera, turns the torch on and off, focuses on a tapped point and zooms in steps.
 */
public class CameraEventListener {

    /** Told of the camera's events; the camera screen implements it. */
    public interface CornerFilterListener {
        /** A camera was opened; true for a front camera. */
        void onCameraOpened(boolean isFrontCamera);

        /** Focus was asked for at a point of a view of the given size. */
        void onFocusRequested(Point point, int width, int height);

        /** A preview frame (NV21) of the given size. */
        void onPreviewFrameReady(byte[] data, int width, int height);

        /** How many faces the camera sees, on cameras that detect faces. */
        void onFacesDetected(int faceCount);
    }

    /** Half the side of the focus area, in the camera's -1000..1000 area space. */
    private static final int FOCUS_HALF_SIZE = 100;
    /** Longest preview side while filters run on the frames, and with none. */
    private static final int MAX_FILTERED_SIDE = 1280;
    private static final int MAX_PLAIN_SIDE = 1920;

    /** The id of the open camera; -1 while none is open. */
    public int openCameraId = -1;

    private final Activity activity;
    private final GPUImage gpuImage;
    private final CornerFilterListener listener;
    /**
     * Gives the preview a target. Frames reach the screen through the preview callback, not
     * through this texture.
     */
    private final SurfaceTexture previewTexture = new SurfaceTexture(0);
    private Camera camera;
    private int cameraId;
    private int ratioMode;
    private boolean filterEmpty = true;
    private int previewWidth;
    private int previewHeight;

    /** Opens the saved camera at the full-screen ratio, when the permission allows it. */
    public CameraEventListener(Activity activity, GPUImage gpuImage, CornerFilterListener listener) {
        this.activity = activity;
        this.gpuImage = gpuImage;
        this.listener = listener;
        // The saved id is clamped to the cameras there are. It becomes 0 when the saved camera is
        // gone, and also 0 with no cameras, where open then returns early.
        cameraId = Math.max(0, Math.min(AppConfig.getCameraId(), Camera.getNumberOfCameras() - 1));
        // First opening at full screen (mode 0), with the larger size limit.
        open(0, true);
    }

    /**
     * Opens the current camera with a preview size for the ratio mode (0 full screen, 1 is 3:4,
     * 2 square); with no filters on the frames (filterEmpty) a larger size is allowed. A camera
     * that cannot be opened stays closed.
     */
    public void open(int ratioMode, boolean filterEmpty) {
        this.ratioMode = ratioMode;
        this.filterEmpty = filterEmpty;
        // Any open camera is released first, because Camera.open fails on a camera that is still
        // held.
        close();
        // Without the permission, nothing opens and onCameraOpened is not called; open must be
        // called again once it is granted.
        if (!hasCameraPermission() || Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = choosePreviewSize(params, ratioMode);
            // With no size chosen, the camera's default preview size stays.
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            // Continuous focus is set only where the camera lists it; otherwise its default mode
            // stays.
            if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
            // Read back after setParameters, so the size handed on with each frame is the one the
            // camera uses.
            Camera.Size preview = camera.getParameters().getPreviewSize();
            previewWidth = preview.width;
            previewHeight = preview.height;
            // The preview needs a target before startPreview.
            camera.setPreviewTexture(previewTexture);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera frameCamera) {
                    // An NV21 frame is width * height * 3 / 2 bytes: 1280 x 720 gives 1,382,400.
                    // The screen gets it before the render is asked for.
                    listener.onPreviewFrameReady(data, previewWidth, previewHeight);
                    gpuImage.requestRender();
                }
            });
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera faceCamera) {
                    // A null face list counts as 0 faces, like an empty one.
                    listener.onFacesDetected(faces == null ? 0 : faces.length);
                }
            });
            camera.startPreview();
            // Face detection can start only after startPreview, and only where the camera detects
            // faces; elsewhere onFacesDetected is never called.
            if (params.getMaxNumDetectedFaces() > 0) {
                camera.startFaceDetection();
            }
        } catch (IOException | RuntimeException e) {
            AppLog.warn("camera " + cameraId + " cannot be opened: " + e);
            close();
            return;
        }
        // Set only once everything has worked, so it is -1 whenever no camera is running.
        openCameraId = cameraId;
        listener.onCameraOpened(isFrontCamera());
    }

    /** Opens the camera again as it was last opened. */
    public void reopenCamera() {
        open(ratioMode, filterEmpty);
    }

    /** Stops the preview and lets go of the camera. */
    public void close() {
        if (camera != null) {
            // The callback is removed first so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Also -1 after a failed open.
        openCameraId = -1;
    }

    /**
     * Switches to the other camera (front for back and back for front) and opens it, keeping the
     * flag for its preview size; the choice is saved for the next start.
     */
    public void switchCamera(boolean filterEmpty) {
        // Read from the current cameraId, before the loop changes it.
        boolean front = isFrontCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            // Takes the first camera facing the other way. With only one facing, cameraId stays
            // and the same camera reopens.
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) != front) {
                cameraId = id;
                break;
            }
        }
        // Saved even when the id did not change.
        AppConfig.setCameraId(cameraId);
        open(ratioMode, filterEmpty);
    }

    /** Keeps whether filters run on the frames, for the preview size of the next opening. */
    public void updateFilterEmpty(boolean filterEmpty) {
        // Takes effect only at the next open.
        this.filterEmpty = filterEmpty;
    }

    /** Keeps the ratio mode when its preview size is the one open already. */
    public void setRatioMode(int ratioMode) {
        // Does not reopen; needsReopen tells callers when a new size is needed.
        this.ratioMode = ratioMode;
    }

    /** True when the ratio mode needs another preview size than the open one. */
    public boolean needsReopen(int ratioMode) {
        if (camera == null) {
            return false;
        }
        // Uses the current filterEmpty for the size limit, the same choice open would make.
        Camera.Size size = choosePreviewSize(camera.getParameters(), ratioMode);
        // With no size chosen, no reopen is asked for.
        return size != null && (size.width != previewWidth || size.height != previewHeight);
    }

    /** Tells the listener again which camera is open, once the preview surface has its size. */
    public void refreshState() {
        if (camera != null) {
            listener.onCameraOpened(isFrontCamera());
        }
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    public Camera getCamera() {
        return camera;
    }

    /** The id of the current camera (open or to open). */
    public int getCurrentCameraId() {
        return cameraId;
    }

    public boolean isFrontCamera() {
        // An id past the camera count counts as a back camera.
        if (cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean hasCameraPermission() {
        // Before Android 6 the permission is granted at install, so only newer versions check it
        // at run time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the open camera has a torch. */
    public boolean isFlashSupported() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** Turns the torch of the open camera on or off, where it has one. */
    public void setTorch(boolean on) {
        // This also returns when no camera is open, so camera is not null below.
        if (!isFlashSupported()) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
    }

    /** The renderer's frame-buffer helper while a camera is open; null otherwise. */
    public FrameBufferHelper getFrameBufferHelper() {
        // The shared helper, handed out only while a camera is open.
        return camera != null ? FrameBufferHelper.SHARED : null;
    }

    /** True when the camera takes focus areas. */
    public boolean canFocus() {
        return camera != null && camera.getParameters().getMaxNumFocusAreas() > 0;
    }

    /** One zoom step in or out, kept within the camera's zoom range. */
    public void zoom(boolean zoomIn) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        // Zoom is an index into the camera's zoom ratios from 0 to getMaxZoom, and one step is one
        // index.
        int zoom = params.getZoom() + (zoomIn ? 1 : -1);
        params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), zoom)));
        camera.setParameters(params);
    }

    /**
     * Focuses on a point of a view of the given size: the point becomes the centre of a focus area
     * in the camera's -1000..1000 space, and auto focus runs on it. The listener is told the point.
     */
    public void focusOnPoint(Point point, int width, int height) {
        if (camera == null) {
            return;
        }
        // View pixels to area space with integer math: in a 1080-wide view, x 810 gives 810 * 2000
        // / 1080 - 1000 = 500. Width and height must not be 0.
        int x = point.x * 2000 / width - 1000;
        int y = point.y * 2000 / height - 1000;
        // A 200 x 200 box around the point, cut at the -1000..1000 edges, so a point near an edge
        // gets a smaller box.
        Rect area = new Rect(clamp(x - FOCUS_HALF_SIZE), clamp(y - FOCUS_HALF_SIZE),
                clamp(x + FOCUS_HALF_SIZE), clamp(y + FOCUS_HALF_SIZE));
        Camera.Parameters params = camera.getParameters();
        // One area, with weight 1000, the highest the camera takes.
        params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        // autoFocus focuses once in this mode. Continuous focus set in open comes back only at the
        // next open.
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
        // No callback, so the focus result is not waited for.
        camera.autoFocus(null);
        listener.onFocusRequested(point, width, height);
    }

    /**
     * The preview size for a ratio mode: the largest within the size limit whose shape is closest
     * to the mode's (the screen's for full screen, 4:3 for 3:4 and square).
     */
    private Camera.Size choosePreviewSize(Camera.Parameters params, int ratioMode) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // 4:3 for modes 1 and 2 and any other mode. Shapes are compared long side over short, so
        // 3:4 is 4:3 here.
        float target = 4f / 3f;
        if (ratioMode == 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // Full screen uses the screen's long side over its short: 2340 x 1080 gives about
            // 2.17.
            target = Math.max(width, height) / (float) Math.max(1, Math.min(width, height));
        }
        // The long side is at most 1920 px without filters and 1280 px with them.
        int limit = filterEmpty ? MAX_PLAIN_SIDE : MAX_FILTERED_SIDE;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // If every size is over the limit, the result is null and the camera keeps its default
            // size.
            if (Math.max(size.width, size.height) > limit) {
                continue;
            }
            float diff = Math.abs(Math.max(size.width, size.height)
                    / (float) Math.min(size.width, size.height) - target);
            // Shapes within 0.01 of the best count as equal and the larger area wins: at 4/3, 1280
            // x 960 beats 640 x 480.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
