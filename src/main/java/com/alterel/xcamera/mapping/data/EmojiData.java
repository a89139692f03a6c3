package com.alterel.xcamera.mapping.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The config of one mapping effect (sticker), as MappingDataFactory reads it from the effect's
 * files: its type (-6 a text sticker on a still background), name, face trigger, filters, guide,
 * frames and, for a text sticker, its text.
 */
public class EmojiData {
    /** The face action that sets a sticker off. */
    public static class Trigger {
        private final String action;

        public Trigger(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

    private final int type;
    private final String name;
    private final Trigger trigger;
    private final String filterName;
    private final String filterList;
    private final String guide;
    private final int extraFilterIndex;
    private final int interval;
    /**
     * Kept in the order the config lists them.
     */
    private final List<String> frames = new ArrayList<>();
    private final Map<String, Long> durations = new HashMap<>();
    private final String text;
    private final int maxLength;
    private final int maxLines;

    /** Reads the config file's fields; those it lacks stay empty. */
    public EmojiData(JSONObject config) {
        // A missing field gives 0, and so does a missing extraFilterIndex.
        type = config.optInt("type");
        // A missing string field stays null.
        name = config.optString("name", null);
        JSONObject triggerJson = config.optJSONObject("trigger");
        // A trigger object with no action still makes a Trigger.
        trigger = triggerJson == null ? null : new Trigger(triggerJson.optString("action"));
        filterName = config.optString("filterName", null);
        filterList = config.optString("filterList", null);
        guide = config.optString("guide", null);
        extraFilterIndex = config.optInt("extraFilterIndex");
        // Without an interval, each frame shows for 100 ms, ten frames a second.
        interval = config.optInt("interval", 100);
        JSONArray frameNames = config.optJSONArray("frames");
        // A missing frames array leaves the list empty.
        for (int i = 0; frameNames != null && i < frameNames.length(); i++) {
            frames.add(frameNames.optString(i));
        }
        JSONObject durationJson = config.optJSONObject("durations");
        if (durationJson != null) {
            // Each key is an output ratio; a value that is not a number gives 0.
            for (Iterator<String> ratios = durationJson.keys(); ratios.hasNext(); ) {
                String ratio = ratios.next();
                durations.put(ratio, durationJson.optLong(ratio));
            }
        }
        JSONObject textJson = config.optJSONObject("text");
        // Without a text object, the text stays null and both limits stay 0.
        text = textJson == null ? null : textJson.optString("default");
        maxLength = textJson == null ? 0 : textJson.optInt("maxLength");
        maxLines = textJson == null ? 0 : textJson.optInt("maxLines");
    }

    public int getType() {
        return type;
    }

    /** The name shown over the picture while the sticker is on. */
    public String getName() {
        return name;
    }

    /** The face action the sticker waits for; null if it plays at once. */
    public Trigger getTrigger() {
        return trigger;
    }

    /** The look filter the sticker selects, by its FilterRegistry name. */
    public String getFilterName() {
        return filterName;
    }

    /** The extra filters the sticker adds, as FilterRegistry.getFiltersByName reads them. */
    public String getFilterList() {
        return filterList;
    }

    public String getGuide() {
        return guide;
    }

    /** The FilterRegistry index of a text sticker's second filter group. */
    public int getExtraFilterIndex() {
        return extraFilterIndex;
    }

    /** Milliseconds each frame shows. */
    public int getInterval() {
        return interval;
    }

    /** The frames' file names, in playing order. */
    public List<String> getFrames() {
        // Returns the list itself, so a caller's changes show here.
        return frames;
    }

    /** How long one play of the sticker lasts at each output ratio ("1_1", "3_4"), where set. */
    public Map<String, Long> getDurations() {
        // Returns the map itself, so a caller's changes show here.
        return durations;
    }

    /** A text sticker's default text. */
    public String getText() {
        return text;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
