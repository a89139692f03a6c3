package com.alterel.xcamera.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;

/**
 * The camera screen's hold on the open camera: the touch view asks it to focus on a tapped point
 * and to zoom in steps.
 */
public class CameraEventListener {

    /** Half the side of the focus area, in the camera's -1000..1000 area space. */
    private static final int FOCUS_HALF_SIZE = 100;

    private final Camera camera;

    public CameraEventListener(Camera camera) {
        this.camera = camera;
    }

    /** True when the camera takes focus areas. */
    public boolean canFocus() {
        return camera.getParameters().getMaxNumFocusAreas() > 0;
    }

    /** One zoom step in or out, kept within the camera's zoom range. */
    public void zoom(boolean zoomIn) {
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        int zoom = params.getZoom() + (zoomIn ? 1 : -1);
        params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), zoom)));
        camera.setParameters(params);
    }

    /**
     * Focuses on a point of a view of the given size: the point becomes the centre of a focus area
     * in the camera's -1000..1000 space, and auto focus runs on it.
     */
    public void focusOnPoint(Point point, int width, int height) {
        int x = point.x * 2000 / width - 1000;
        int y = point.y * 2000 / height - 1000;
        Rect area = new Rect(clamp(x - FOCUS_HALF_SIZE), clamp(y - FOCUS_HALF_SIZE),
                clamp(x + FOCUS_HALF_SIZE), clamp(y + FOCUS_HALF_SIZE));
        Camera.Parameters params = camera.getParameters();
        params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
        camera.autoFocus(null);
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
