package com.alterel.xcamera.util;

import com.google.gson.Gson;

/**
 * Reads JSON text into objects with Gson; malformed text throws Gson's JsonSyntaxException.
 */
public class JsonUtils {

    /**
     * One Gson is shared by all callers; Gson instances can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
