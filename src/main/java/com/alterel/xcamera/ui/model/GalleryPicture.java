package com.alterel.xcamera.ui.model;

/**
 * A picture of the device's gallery, by its file path.
 */
public class GalleryPicture {
    public String path;
}
