package com.alterel.xcamera.paster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alterel.xcamera.ui.model.PasterGroup;
import com.alterel.xcamera.ui.model.PasterItem;
import com.alterel.xcamera.util.AppLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the image of one paster of the catalogue, found by its group's id and its own id.
 */
public class PasterRepository {

    private static PasterRepository instance;

    /**
     * Lazily made on first use; synchronized so two threads get the same instance.
     */
    public static synchronized PasterRepository getInstance() {
        if (instance == null) {
            instance = new PasterRepository();
        }
        return instance;
    }

    /** Decodes the paster's image from assets; null when the catalogue has no such paster. */
    public Bitmap getPaster(Context context, int groupId, int id) {
        PasterManager manager = PasterManager.getInstance();
        // Loads the catalogue on first use, so callers need not call init beforehand.
        manager.init(context);
        for (PasterGroup group : manager.getPasterGroups()) {
            if (group.id != groupId) {
                continue;
            }
            for (PasterItem item : group.items) {
                // Matched by the catalogue's id, not by the position kept in itemId; the first
                // match wins.
                if (item.id == id) {
                    try (InputStream in = context.getAssets().open("static_mapping/" + item.name)) {
                        // BitmapFactory gives null for a file it cannot decode, so null also means
                        // an unreadable image.
                        return BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        AppLog.warn("paster image not read: " + item.name);
                        return null;
                    }
                }
            }
        }
        // Also null when the group exists but holds no item with that id.
        return null;
    }
}
