package com.alterel.xcamera.mapping.filter;

import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.mapping.request.EmojiRequest;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Draws a mapping effect (a sticker that follows the face, or an animated filter) of one type
 * over the picture.
 */
public class MappingFilter extends GPUImageFilter {
    private final int type;
    private EmojiData data;
    private EmojiRequest request;
    private String resourcePath;

    public MappingFilter(int type) {
        this.type = type;
    }

    /** Sets the effect to draw: its data, the request for its files and their folder. */
    public void prepare(EmojiData data, EmojiRequest request, String resourcePath) {
        this.data = data;
        this.request = request;
        this.resourcePath = resourcePath;
    }
}
