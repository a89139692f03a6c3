package com.alterel.xcamera.paster;

import android.content.Context;

import com.alterel.xcamera.ui.model.PasterGroup;
import com.alterel.xcamera.ui.model.PasterItem;
import com.alterel.xcamera.util.AppLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the paster catalogue, read once from the asset static_mapping/paster_groups.json: the
 * groups in display order, each with a title and its items (an id and the image's file name in
 * static_mapping/).
 */
public class PasterManager {

    private static final String CATALOGUE = "static_mapping/paster_groups.json";
    private static PasterManager instance;

    private ArrayList<PasterGroup> pasterGroups;

    /**
     * Lazily made on first use; synchronized so two threads get the same instance.
     */
    public static synchronized PasterManager getInstance() {
        if (instance == null) {
            instance = new PasterManager();
        }
        return instance;
    }

    /**
     * Reads the catalogue unless it is already loaded. Each item learns its group's id and its own
     * position in the group, which is what the picker's grid reports on a tap. An unreadable
     * catalogue leaves the list empty.
     */
    public synchronized void init(Context context) {
        // Loaded once only: even the empty list left by a failed read is kept, so later calls do
        // not retry.
        if (pasterGroups != null) {
            return;
        }
        pasterGroups = new ArrayList<>();
        try (Reader reader = new InputStreamReader(context.getAssets().open(CATALOGUE), "UTF-8")) {
            pasterGroups.addAll(Arrays.asList(new Gson().fromJson(reader, PasterGroup[].class)));
        } catch (IOException e) {
            AppLog.warn("paster catalogue not read: " + e);
        }
        for (PasterGroup group : pasterGroups) {
            // itemId is the position in the group, set on every load; the catalogue's own id field
            // is left as read.
            for (int i = 0; i < group.items.size(); i++) {
                PasterItem item = group.items.get(i);
                item.groupId = group.id;
                item.itemId = i;
            }
        }
    }

    /**
     * The loaded list itself, not a copy; null until init has run.
     */
    public ArrayList<PasterGroup> getPasterGroups() {
        return pasterGroups;
    }
}
