package com.alterel.xcamera.mapping.loader;

import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.mapping.request.EmojiRequest;
import com.alterel.xcamera.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Makes the data of a mapping effect from its stored record: reads config.json from the effect's
 * files.
 */
public class MappingDataFactory {
    private static final String CONFIG = "config.json";

    /** The effect's data; null when its config is missing or unreadable. */
    public static EmojiData create(EffectInfo info) {
        // The request has no data yet; only its path is used. A null stream is allowed here:
        // try-with-resources skips closing it.
        try (InputStream in = new EmojiRequest(null, info.getLocalPath(), info.getFilterConfig()).open(CONFIG)) {
            if (in == null) {
                AppLog.warn("no config for " + info.getFilterConfig());
                return null;
            }
            // The whole file is read as UTF-8 text.
            return new EmojiData(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            AppLog.warn("cannot read the config of " + info.getFilterConfig() + ": " + e);
            return null;
        }
    }
}
