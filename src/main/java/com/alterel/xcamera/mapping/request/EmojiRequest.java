package com.alterel.xcamera.mapping.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alterel.xcamera.mapping.data.EmojiData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A request for a mapping effect's files: the effect's data and where its files are (in the app's
 * assets or on storage). It opens and decodes the files by name.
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

    /**
     * A stored effect's files: under localPath on storage when it has one, else in the assets;
     * config is the effect's folder there.
     */
    public EmojiRequest(EmojiData data, String localPath, String config) {
        // Null or empty localPath means assets, with config alone as the path; else "files" and
        // "cat" give "files/cat".
        this(data, localPath == null || localPath.isEmpty(),
                localPath == null || localPath.isEmpty() ? config : localPath + "/" + config);
    }

    /** The folder the files are in, also the key the effect's cached pictures go under. */
    public String getPath() {
        return path;
    }

    /** Opens one of the effect's files; null if it is missing. The caller closes it. */
    public InputStream open(String file) {
        if (fromAssets) {
            return jp.co.cyberagent.android.gpuimage.AssetLoader.openStream(null, path + "/" + file);
        }
        try {
            // A missing file throws FileNotFoundException, an IOException, so it returns null.
            return new FileInputStream(path + "/" + file);
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes one of the effect's pictures; null if it is missing. */
    public Bitmap decode(String file) {
        InputStream in = open(file);
        if (in == null) {
            return null;
        }
        try {
            // decodeStream gives null for data that is not a picture; the stream is closed either
            // way.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing more to read
            }
        }
    }
}
