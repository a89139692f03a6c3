package com.alterel.xcamera.sticker.cache;

import android.graphics.Bitmap;

import com.alterel.xcamera.mapping.request.EmojiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The decoded pictures of the effects in use (sticker icons and frames), so that picking a
 * sticker again does not decode its files again. Screens clear it when they let a sticker go.
 */
public class EffectCache {
    private static final EffectCache instance = new EffectCache();

    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static EffectCache getInstance() {
        return instance;
    }

    /** The picture of one of the request's files, decoded at the first call; null if missing. */
    public synchronized Bitmap get(EmojiRequest request, String file) {
        // The key is the request's path plus the file, so requests with the same path share
        // entries.
        String key = request.getPath() + "/" + file;
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null) {
            bitmap = request.decode(file);
            // A failed decode is not cached, so a missing file is tried again on every call.
            if (bitmap != null) {
                bitmaps.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void clear() {
        // Drops only the references; the bitmaps are not recycled here.
        bitmaps.clear();
    }
}
