package com.alterel.xcamera.util;

import android.hardware.Camera;

/**
 * What the device offers the camera screen: whether it has a front and a back camera, which the
 * camera switch (its button and the swipe down) needs both of.
 */
public class ConfigHolder {

    private static final ConfigHolder instance = new ConfigHolder();

    public static ConfigHolder getInstance() {
        return instance;
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Checks each camera id in turn and stops at the first whose facing matches. With no cameras
     * the loop never runs and the answer is false.
     */
    private static boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }
}
