/*
 * Provides the emotion groups and keeps them current from a server. loadHotTexts parses a cached
 * JSON file in the app's files directory, or the bundled asset when there is no readable cache.
 * refreshIfDue syncs at most about once a day while connected. The sync downloads a version
 * config, accepts it only when its versionCode is newer than the stored one, downloads the content
 * and saves it when its MD5 matches the config's. The static retry counter and syncing flag are
 * shared across calls.
 */
package com.alterel.xcamera.ui.emotion;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.crypto.Decryptor;
import com.alterel.xcamera.flags.ConfigFlags;
import com.alterel.xcamera.util.AssetUtils;
import com.alterel.xcamera.util.FileUtils;
import com.alterel.xcamera.util.HashUtils;
import com.alterel.xcamera.util.JsonUtils;
import com.alterel.xcamera.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmotionHotTextLoader {
	/**
	 * Caps the re-sync attempts after an MD5 mismatch: the counter goes 0 to 3, so a sync makes at
	 * most four attempts.
	 */
	private final static int MAX_RELOAD_COUNT = 3;
	private static int mReloadedCount = 0;
	private static boolean syncing;


	public static List<EmotionGroup> loadHotTexts() {
		String jsonText;
		List<EmotionGroup> groups = new ArrayList<>();

		String filePathName = jp.co.cyberagent.android.gpuimage.AppContext.context.getFilesDir() + "/gif/hot_text_jcontent.json";
		File emotionFile = new File(filePathName);

		// Without a readable cache, the bundled asset is read and the whole "gif" asset folder is
		// copied into the cache's directory, so later loads read the file.
		if(!emotionFile.exists() || !emotionFile.canRead()) {
			jsonText = AssetUtils.readText(jp.co.cyberagent.android.gpuimage.AppContext.context, "gif/hot_text_jcontent.json");

			String pkgResPath = "gif";
			AssetUtils.copyAssets(jp.co.cyberagent.android.gpuimage.AppContext.context, pkgResPath, emotionFile.getParent());
		} else {
			jsonText = FileUtils.readText(emotionFile);
		}

		try{
			EmotionGroup[] items = JsonUtils.fromJson(jsonText, EmotionGroup[].class);
			if(items != null) {
				groups.addAll(Arrays.asList(items));
			}
		} catch (Exception e) {
			// the cached file is broken: drop it and fall back to the bundled asset
			if(emotionFile.exists()) {
				emotionFile.delete();
			}
			jsonText = AssetUtils.readText(jp.co.cyberagent.android.gpuimage.AppContext.context, "gif/hot_text_jcontent.json");
			EmotionGroup[] items = JsonUtils.fromJson(jsonText, EmotionGroup[].class);
			if(items != null) {
				groups.addAll(Arrays.asList(items));
			}
		}


		return groups;
	}

    private static String downloadText(String path) {
        String text = null;
        try {
            byte[] bytes;
            // Chooses the decryption routine by flag; the result is decoded as UTF-8, and any
            // exception or null bytes yields null.
            if ( ConfigFlags.useAlternate() ) {
                bytes = Decryptor.decryptAlternate(path);
            } else{
                bytes = Decryptor.decrypt(path);
            }
            if ( bytes != null ) {
                text = new String(bytes, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

	public static void refreshIfDue() {
    	// The syncing flag blocks re-entry while a sync runs; afterwards the flag is cleared and
    	// the retry counter reset.
    	if(!isRefreshDue() || syncing) {
    		return;
		}

    	syncing = true;
    	syncFromServer();
		syncing = false;
		mReloadedCount = 0;
	}

	private static boolean isRefreshDue() {
		if(!NetworkUtils.isConnected(jp.co.cyberagent.android.gpuimage.AppContext.context)){
			return false;
		}

		long lastUpdateTime = AppConfig.getLastHotTextUpdateTime();
		long duration = System.currentTimeMillis() - lastUpdateTime;

		// Due only when more than DAY_IN_MILLIS has passed; a last update 25 hours ago gives true,
		// one 23 hours ago gives false.
		return duration > DateUtils.DAY_IN_MILLIS;
	}

	public static void syncFromServer() {
        String configJson = downloadText(AppConfig.getHotTextConfigDownloadUrl());
		EmotionVersion config = parseConfig(configJson);
		if (!isConfigValid(config))
			return;

		String md5 = config.getMd5();
		String contentJson = downloadText(AppConfig.getHotTextContentJsonDownloadUrl());
		String jsonMd5 = HashUtils.md5(contentJson);
		// The comparison ignores case. On a match, the time and version are recorded before the
		// content is written to the cache file.
		if(!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(jsonMd5)) {
			mReloadedCount = 0;
			AppConfig.setLastHotTextUpdateTime(System.currentTimeMillis());
			AppConfig.setLastHotTextVersionCode(config.getVersionCode());
			saveCache(contentJson);
		} else if(mReloadedCount < MAX_RELOAD_COUNT) {
			// On a mismatch the time is still stamped, and the recursive call downloads both the
			// config and the content again.
			AppConfig.setLastHotTextUpdateTime(System.currentTimeMillis());
			mReloadedCount++;
			syncFromServer();
		}
	}

	private static void saveCache(String contentJson) {
		FileUtils.writeText(contentJson, new File(jp.co.cyberagent.android.gpuimage.AppContext.context.getFilesDir() + "/gif/hot_text_jcontent.json"),
				false);
	}

	private static EmotionVersion parseConfig(String json) {
        EmotionVersion config = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                config = JsonUtils.fromJson(json, EmotionVersion.class);
            } catch (Exception e) {

            }
        }
		return config;
	}

	private static boolean isConfigValid(EmotionVersion config) {
		// A missing or invalid config still stamps the update time, so the next attempt waits
		// another day. A valid but not newer version, e.g. stored 5 and server 5, returns false
		// without stamping.
		if(config == null || !config.isValid()) {
			AppConfig.setLastHotTextUpdateTime(System.currentTimeMillis());
		}
		return config != null && config.isValid() && config.getVersionCode() > AppConfig.getLastHotTextVersionCode();
	}
}
