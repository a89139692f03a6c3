/*
 * Holds a rotation in degrees and an intensity, both zero until set; FilterPipelineThread passes
 * the intensity to a mapping filter's progress and the rotation degrees to its alpha.
 */
package com.alterel.xcamera.ui;

/**
 * 滤镜参数
 */
public class FilterParams {
    private int                         rotationDegrees = 0;
    private float                       intensity       = 0.0f;

    public FilterParams() {
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
