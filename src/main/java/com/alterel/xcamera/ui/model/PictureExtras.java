package com.alterel.xcamera.ui.model;

/**
 * What the camera knew of a picture when it took it; the watermark view turns with its
 * orientation.
 */
public class PictureExtras {

    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
