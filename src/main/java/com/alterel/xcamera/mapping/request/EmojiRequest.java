package com.alterel.xcamera.mapping.request;

import com.alterel.xcamera.mapping.data.EmojiData;

/**
 * A request for a mapping effect's files: the effect's data and where its files are (in the app's
 * assets or on storage).
 */
public class EmojiRequest {
    private final EmojiData data;
    private final boolean fromAssets;
    private final String path;

    public EmojiRequest(EmojiData data, boolean fromAssets, String path) {
        this.data = data;
        this.fromAssets = fromAssets;
        this.path = path;
    }
}
