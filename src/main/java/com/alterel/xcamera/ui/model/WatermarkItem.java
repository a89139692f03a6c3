package com.alterel.xcamera.ui.model;

/**
 * One watermark that can be chosen: its name and the drawable that shows it.
 */
public class WatermarkItem {

    /**
     * The panel compares this name with the stored watermark choice to mark the current one.
     */
    private final String name;
    private final int resId;

    public WatermarkItem(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }
}
