/*
 * Gives typed getters and setters for app settings, each kept as a string under a fixed key. In
 * the main process, as judged by ProcessUtils.isMainProcess on every call, reads and writes go
 * straight to the GlobalConfig singleton. In any other process they go through the ContentResolver
 * to GlobalConfigProvider.CONTENT_URI: reads call getType on a URI ending in the key, and writes
 * insert a config_key and config_value row. The private int, long, boolean and string helpers turn
 * values into text and back, and fall back to the caller's default when nothing usable is stored.
 * AppContext.context must be set before the first call, since both paths take their context from
 * it.
 */
package com.alterel.xcamera.config;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;

import com.alterel.xcamera.ProcessUtils;

public class AppConfig {
    /**
     * Filled by getResolver on first use and reused by every later call.
     */
    private static ContentResolver resolver;
    /**
     * True once a provider client has been requested in this process; read and written only while
     * holding lock.
     */
    private static boolean providerInitialized = false;
    private final static Object lock = new Object();
    private static ContentProviderClient providerClient = null;

    /**
     * Fetches the resolver from AppContext.context on the first call and returns the cached one
     * afterwards.
     */
    private static ContentResolver getResolver() {
        if(resolver==null){
            resolver = jp.co.cyberagent.android.gpuimage.AppContext.context.getContentResolver();
        }
        return resolver;
    }

    /**
     * Requests a provider client only on the first call in the process, and later calls return at
     * once. queryValue passes a key-specific URI and putValue passes the base URI, so whichever of
     * them runs first supplies the URI used.
     */
    private static final void acquireProviderClient(Context context, Uri uri){
        synchronized (lock) {
            if (!providerInitialized) {
                // The flag is set before the request, so a request that returns null or throws is
                // not repeated on later calls.
                providerInitialized = true;
                providerClient = context.getContentResolver().acquireContentProviderClient(uri);
            }
        }
    }

    /**
     * Returns the stored text, or null when the key is absent. Outside the main process any
     * Throwable from building the URI, acquiring the client or calling getType is swallowed and
     * also yields null. A failed query therefore looks the same as a missing key to getInt,
     * getBoolean, getString and getLong, which then return their defaults.
     */
    public static String queryValue(String name){
        Context context =  jp.co.cyberagent.android.gpuimage.AppContext.context;
        String value = null;
        if (ProcessUtils.isMainProcess()) {
            value = GlobalConfig.getInstance().getValue(name);
        } else {
            try{
                // The key becomes the last path segment, so "key_camera_id" turns into CONTENT_URI
                // followed by "/key_camera_id".
                Uri uri = Uri.withAppendedPath(GlobalConfigProvider.CONTENT_URI, name);
                acquireProviderClient(context, uri);
                // The provider hands back the stored value through getType().
                value = getResolver().getType(uri);
            } catch (Throwable ex) {
            }
        }

        return value;
    }

    /**
     * In the main process the value is written and committed at once through
     * GlobalConfig.putAndCommit. Elsewhere it is inserted through the provider, and any Exception
     * is printed and swallowed, so callers get no sign that a write failed.
     */
    public static void putValue(String name, String value){
        Context context =  jp.co.cyberagent.android.gpuimage.AppContext.context;
        if (ProcessUtils.isMainProcess()) {
            GlobalConfig.getInstance().putAndCommit(name, value);
        } else {
            // Key and value travel as the two columns of a single ContentValues row.
            ContentValues values = new ContentValues();
            values.put("config_key",name);
            values.put("config_value",value);
            try {
                acquireProviderClient(context, GlobalConfigProvider.CONTENT_URI);
                getResolver().insert(GlobalConfigProvider.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void putInt(String key, int value) {
        // Stores decimal text, so 3 becomes "3", which getInt parses back to 3.
        putValue(key, "" + value);
    }

    /**
     * Parses the stored text as an int. Null, empty or unparsable text gives defValue: "3" gives
     * 3, while "abc" or "3000000000", which is past the int range, gives defValue.
     */
    private static int getInt(String key, int defValue) {
        String value = queryValue(key);

        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
            }
        }

        return defValue;
    }

    private static boolean getBoolean(String key, boolean defValue) {
        String value = queryValue(key);

        // Only null or empty text uses the default. Any other text except a case-insensitive
        // "true" parses to false, so a stored "yes" reads as false even when defValue is true.
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        }

        return defValue;
    }

    private static void putBoolean(String key, boolean value) {
        putValue(key, "" + value);
    }

    /**
     * Empty stored text counts as unset, so an empty string can never be read back and defValue
     * comes back instead.
     */
    private static String getString(String key, String defValue) {
        String value = queryValue(key);

        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return defValue;
    }

    /**
     * Works like getInt but with long range: "5000000000" parses here, yet the same text would
     * fall back to the default in getInt.
     */
    private static long getLong(String key, long defValue) {
        String value = queryValue(key);

        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
            }
        }

        return defValue;
    }

    private static void putLong(String key, long value) {
        putValue(key, "" + value);
    }

    /**
     * The key strings are what gets persisted. Changing a constant's text makes values stored
     * under the old text unreachable, and they read as the default.
     */
    private static final String KEY_BEAUTIFY_LEVEL = "key_beautify_level";

    /**
     * Reads 3 until a level has been stored.
     */
    public static int getBeautifyLevel(){
        return getInt(KEY_BEAUTIFY_LEVEL, 3);
    }

    public static void setBeautifyLevel(int beautifyLevel){
        putInt(KEY_BEAUTIFY_LEVEL, beautifyLevel);
    }

    private static final String KEY_SMALL_FACE_LEVEL = "key_small_face_level";

    /**
     * Reads 0 until a level has been stored.
     */
    public static int getSmallFaceLevel(){
        return getInt(KEY_SMALL_FACE_LEVEL, 0);
    }

    public static void setSmallFaceLevel(int smallFaceLevel){
        putInt(KEY_SMALL_FACE_LEVEL, smallFaceLevel);
    }

    private static final String KEY_CAMERA_ID = "key_camera_id";

    public static int getCameraId(){
        // Camera.getNumberOfCameras runs on every call, because the default argument is evaluated
        // even when a value is stored. With 0 or 1 cameras the default is 0, and with 2 or more it
        // is 1; a stored id always takes precedence.
        return getInt(KEY_CAMERA_ID, Camera.getNumberOfCameras() <= 1 ? 0 : 1);
    }

    public static void setCameraId(int cameraId){
        putInt(KEY_CAMERA_ID, cameraId);
    }

    private static final String KEY_HAS_RECORD_VIDEO = "key_has_record_video";

    public static boolean hasRecordedVideo(){
        // Reads false until set.
        return getBoolean(KEY_HAS_RECORD_VIDEO, false);
    }

    public static void setHasRecordedVideo(boolean hasRecordedVideo){
        putBoolean(KEY_HAS_RECORD_VIDEO, hasRecordedVideo);
    }

    private static final String KEY_SHOW_GUIDE_VIDEO_WEIXIN_TIMELINE = "key_show_guide_video_weixin_timeline";

    public static void setShowGuideVideoWeixinTimeline(boolean show) {
        putBoolean(KEY_SHOW_GUIDE_VIDEO_WEIXIN_TIMELINE, show);
    }

    public static boolean isShowGuideVideoWeixinTimeline() {
        // Reads true until false is stored; the other three share flags below behave the same way.
        return getBoolean(KEY_SHOW_GUIDE_VIDEO_WEIXIN_TIMELINE, true);
    }

    private static final String KEY_SHOW_GUIDE_VIDEO_QQ_ZONE = "key_show_guide_video_qq_zone";

    public static void setShowGuideVideoQqZone(boolean show) {
        putBoolean(KEY_SHOW_GUIDE_VIDEO_QQ_ZONE, show);
    }

    public static boolean isShowGuideVideoQqZone() {
        return getBoolean(KEY_SHOW_GUIDE_VIDEO_QQ_ZONE, true);
    }

    private static final String KEY_SHOW_GUIDE_PICTURE_QQ_ZONE = "key_show_guide_picture_qq_zone";

    public static void setShowGuidePictureQqZone(boolean show) {
        putBoolean(KEY_SHOW_GUIDE_PICTURE_QQ_ZONE, show);
    }

    public static boolean isShowGuidePictureQqZone() {
        return getBoolean(KEY_SHOW_GUIDE_PICTURE_QQ_ZONE, true);
    }

    private static final String KEY_SHOW_GUIDE_VIDEO_SINA_WEIBO = "key_show_guide_video_sina_weibo";

    public static void setShowGuideVideoSinaWeibo(boolean show) {
        putBoolean(KEY_SHOW_GUIDE_VIDEO_SINA_WEIBO, show);
    }

    public static boolean isShowGuideVideoSinaWeibo() {
        return getBoolean(KEY_SHOW_GUIDE_VIDEO_SINA_WEIBO, true);
    }

    private static final String KEY_FRONT_FILTER_ID = "key_front_filter_id";

    public static void setFrontFilterId(int filterId){
        putInt(KEY_FRONT_FILTER_ID, filterId);
    }

    public static int getFrontFilterId(){
        // Reads 2 until a filter id has been stored.
        return getInt(KEY_FRONT_FILTER_ID, 2);
    }

    private static final String KEY_FILTER_GUIDE_BUDGE_CLICKED = "KEY_FILTER_GUIDE_BUDGE_CLICKED";
    public static void setFilterGuideBudgeClicked(boolean clicked) {
        putBoolean(KEY_FILTER_GUIDE_BUDGE_CLICKED, clicked);
    }


    public static boolean isFilterGuideBudgeClicked(){
        // Reads false until set; the mapping flag below works the same way.
        return getBoolean(KEY_FILTER_GUIDE_BUDGE_CLICKED, false);
    }

    private static final String KEY_MAPPING_GUIDE_BUDGE_CLICKED = "KEY_MAPPING_GUIDE_BUDGE_CLICKED";
    public static void setMappingGuideBudgeClicked(boolean clicked) {
        putBoolean(KEY_MAPPING_GUIDE_BUDGE_CLICKED, clicked);
    }


    public static boolean isMappingGuideBudgeClicked(){

        return getBoolean(KEY_MAPPING_GUIDE_BUDGE_CLICKED, false);
    }


    private static final String KEY_FIRST_USE_TIMESTAMP = "first_use_timestamp";

    /**
     * The value is kept as an int, so callers must pass something within int range for getInt to
     * read it back.
     */
    public static void setFirstUseTimestamp(int firstUseTimestamp){
        putInt(KEY_FIRST_USE_TIMESTAMP, firstUseTimestamp);
    }

    public static int getFirstUseTimestamp(){
        // Reads -1 while nothing parsable is stored.
        return getInt(KEY_FIRST_USE_TIMESTAMP, -1);
    }

    private static final String KEY_REPORT_ACTIVE_COUNT_TODAY = "key_report_active_count_today";

    public static int getReportActiveCountToday(){
        // Reads 0 until a count is stored; nothing in this class resets it.
        return getInt(KEY_REPORT_ACTIVE_COUNT_TODAY, 0);
    }


    public static void setReportActiveCountToday(int count){
        putInt(KEY_REPORT_ACTIVE_COUNT_TODAY, count);
    }

    private static final String KEY_LAST_REPORT_ACTIVE_TIME = "key_last_report_active_time";

    public static long getLastReportActiveTime(){
        // Reads 0 until set, and the value is written as decimal text through putLong.
        return getLong(KEY_LAST_REPORT_ACTIVE_TIME, 0);
    }

    public static void setLastReportActiveTime(long time){
        putLong(KEY_LAST_REPORT_ACTIVE_TIME, time);
    }

    /**
     * The whole string, including its trailing digits, is the stored key, so both the getter and
     * the setter must use this constant.
     */
    private static final String KEY_MAPPING_LAST_UPDATE_TIME = "key_mapping_last_update_time10151014";

    public static long getMappingLastUpdateTime(){
        return getLong(KEY_MAPPING_LAST_UPDATE_TIME, 0);
    }

    public static void setMappingLastUpdateTime(long time){
        putLong(KEY_MAPPING_LAST_UPDATE_TIME, time);
    }

    private static final String KEY_MAPPING_CONFIG_DOWNLOAD_URL = "key_mapping_config_download_url";

    public static String getMappingConfigDownloadUrl(){
        // A value stored under KEY_MAPPING_CONFIG_DOWNLOAD_URL replaces the built-in address. This
        // class has no setter for it, so only a putValue call with the same key changes it.
        return getString(KEY_MAPPING_CONFIG_DOWNLOAD_URL, "http://cdn.example/static/res/fixed/20/xcamera_mapping_config_4.json");
    }

    public static String getHotTextConfigDownloadUrl() {
        // These keys are inline literals rather than constants, so an override must use exactly
        // "KEY_HOT_TEXT_CONFIG_DOWNLOAD_URL"; empty stored text falls back to the built-in
        // address.
        return getString("KEY_HOT_TEXT_CONFIG_DOWNLOAD_URL","http://cdn.example/static/res/fixed/bb/xcamera_hottext_config_check.json");
    }

    public static String getHotTextContentJsonDownloadUrl() {
        // Follows the same override rule, keyed by "KEY_HOT_TEXT_CONTENT_JSON_DOWNLOAD_URL".
        return getString("KEY_HOT_TEXT_CONTENT_JSON_DOWNLOAD_URL","http://cdn.example/static/res/fixed/0a/xcamera_hottext_config.json");
    }

    /** Where FeedbackSender posts; a stored value under this key overrides the built-in address. */
    public static String getFeedbackUrl() {
        return getString("KEY_FEEDBACK_URL", "http://api.example/feedback");
    }


    private static final String KEY_MAPPING_CONFIG_INSERT_DB = "key_mapping_config_insert_db10151014";

    public static boolean isMappingConfigInsertDb(){
        // Reads false until set.
        return getBoolean(KEY_MAPPING_CONFIG_INSERT_DB, false);
    }

    public static void setMappingConfigInsertDb(boolean isInsertDb){
        putBoolean(KEY_MAPPING_CONFIG_INSERT_DB, isInsertDb);
    }

    private static final String KEY_MAPPING_MD5 = "key_mapping_config_md5";

    public static int getMappingConfigMd5(){
        // Kept as an int with a default of 0. Stored text that does not parse as an int also reads
        // as 0.
        return getInt(KEY_MAPPING_MD5, 0);
    }

    public static void setMappingConfigMd5(int mappingConfigMd5){
        putInt(KEY_MAPPING_MD5, mappingConfigMd5);
    }
    private static final String KEY_FIRST_SHOW_FILTER_LEAD = "KEY_FIRST_SHOW_FILTER_LEAD";

    public static void setFirstShowFilterLead(boolean isShow) {
        putBoolean(KEY_FIRST_SHOW_FILTER_LEAD, isShow);
    }

    public static boolean isFirstShowFilterLead() {
            // Reads false until set.
            return getBoolean(KEY_FIRST_SHOW_FILTER_LEAD, false);
    }

    private static final String KEY_FIRST_SHOW_CAMERA_LEAD = "KEY_FIRST_SHOW_CAMERA_LEAD";

    public static void setFirstShowCameraLead(boolean isShow) {
        putBoolean(KEY_FIRST_SHOW_CAMERA_LEAD, isShow);
    }

    public static boolean isFirstShowCameraLead() {
        // Reads false until set.
        return getBoolean(KEY_FIRST_SHOW_CAMERA_LEAD, false);
    }

    private static final String KEY_SWITCH_CAMERA_TIME = "KEY_SWITCH_CAMERA_TIME";

    public static void setSwitchCameraTime(int time) {
        putInt(KEY_SWITCH_CAMERA_TIME, time);
    }

    public static int getSwitchCameraTime() {
        // Reads 1 until a value is stored.
        return getInt(KEY_SWITCH_CAMERA_TIME, 1);
    }


    private static final String KEY_MAX_TEXTURE_SIZE = "key_max_texture_size";

    public static void setMaxTextureSize(int size) {
        putInt(KEY_MAX_TEXTURE_SIZE, size);
    }

    public static int getMaxTextureSize() {
        // Returns 0 until a size has been stored through setMaxTextureSize.
        return getInt(KEY_MAX_TEXTURE_SIZE, 0);
    }



    private static final String KEY_HAS_SHOW_CAPTURE_EMOJI_TIP = "KEY_HAS_SHOW_CAPTURE_EMOJI_TIP";

    public static void setHasShowCaptureEmojiTip(boolean isShow) {
        putBoolean(KEY_HAS_SHOW_CAPTURE_EMOJI_TIP, isShow);
    }

    public static boolean isHasShowCaptureEmojiTip() {
        // Reads false until set; the make-pic tip flag below works the same way.
        return getBoolean(KEY_HAS_SHOW_CAPTURE_EMOJI_TIP, false);
    }

    private static final String KEY_HAS_SHOW_MAKE_PIC_EMOJI_TIP = "KEY_HAS_SHOW_MAKE_PIC_EMOJI_TIP";

    public static void setHasShowMakePicEmojiTip(boolean isShow) {
        putBoolean(KEY_HAS_SHOW_MAKE_PIC_EMOJI_TIP, isShow);
    }

    public static boolean isHasShowMakePicEmojiTip() {
        return getBoolean(KEY_HAS_SHOW_MAKE_PIC_EMOJI_TIP, false);
    }

    private static final String KEY_TAKE_PHOTO_DELAY_SECOND = "KEY_TAKE_PHOTO_DELAY_SECOND";

    public static void setTakePhotoDelaySecond(int second) {
        putInt(KEY_TAKE_PHOTO_DELAY_SECOND, second);
    }

    public static int getTakePhotoDelaySecond() {
        // Reads 0 until a delay is stored.
        return getInt(KEY_TAKE_PHOTO_DELAY_SECOND, 0);
    }

    private static final String KEY_HAS_CLICK_HOT_TEXT_ICON = "KEY_HAS_CLICK_HOT_TEXT_ICON";

    public static void setHasClickHotTextIcon(boolean clickedHotTextIcon) {
        putBoolean(KEY_HAS_CLICK_HOT_TEXT_ICON, clickedHotTextIcon);
    }

    public static boolean isHasClickHotTextIcon() {
        // Reads false until set.
        return getBoolean(KEY_HAS_CLICK_HOT_TEXT_ICON, false);
    }

    private static final String KEY_IS_TAKE_PHOTO_BY_TOUCH = "KEY_IS_TAKE_PHOTO_BY_TOUCH";

    public static void setIsTakePhotoByTouch(boolean isTakePhotoByTouch) {
        putBoolean(KEY_IS_TAKE_PHOTO_BY_TOUCH, isTakePhotoByTouch);
    }

    public static boolean isTakePhotoByTouch() {
        // Reads false until set.
        return getBoolean(KEY_IS_TAKE_PHOTO_BY_TOUCH, false);
    }

    private static final String KEY_IS_TAKE_PHOTO_WITH_WATER_MARK = "KEY_IS_TAKE_PHOTO_WITH_WATER_MARK";

    public static void setTakePhotoWithWaterMark(boolean isTakePhotoWithWaterMark) {
        putBoolean(KEY_IS_TAKE_PHOTO_WITH_WATER_MARK, isTakePhotoWithWaterMark);
    }

    public static boolean isTakePhotoWithWaterMark() {
        // Reads true until false is stored, which is unlike most flags here.
        return getBoolean(KEY_IS_TAKE_PHOTO_WITH_WATER_MARK, true);
    }

    private static final String KEY_HAS_SHOW_EDITPAGE_HOTTEXT_TIP = "KEY_HAS_SHOW_EDITPAGE_HOTTEXT_TIP";

    public static void setHasShowEditpageHottextTip(boolean isShow) {
        putBoolean(KEY_HAS_SHOW_EDITPAGE_HOTTEXT_TIP, isShow);
    }

    public static boolean isHasShowEditpageHottextTip() {
        // Reads false until set.
        return getBoolean(KEY_HAS_SHOW_EDITPAGE_HOTTEXT_TIP, false);
    }

    private static final String KEY_HAS_SHOW_GALLERY_GIF_LEAD_DIALOG = "KEY_HAS_SHOW_GALLERY_GIF_LEAD_DIALOG";

    public static boolean isHasShowGalleryGifLeadDialog(){
        // Reads false until set.
        return getBoolean(KEY_HAS_SHOW_GALLERY_GIF_LEAD_DIALOG,false);
    }

    public static void setHasShowGalleryGifLeadDialog(boolean hasShow){
        putBoolean(KEY_HAS_SHOW_GALLERY_GIF_LEAD_DIALOG,hasShow);
    }

    private static final String KEY_IS_FIRST_ENTER_PIC_EMOJI_EDIT_PAGE = "KEY_IS_FIRST_ENTER_PIC_EMOJI_EDIT_PAGE";

    public static void setIsFirstEnterPicEmojiEditPage(boolean firstEnterPicEmojiEditPage) {
        putBoolean(KEY_IS_FIRST_ENTER_PIC_EMOJI_EDIT_PAGE, firstEnterPicEmojiEditPage);
    }

    public static boolean isFirstEnterPicEmojiEditPage() {
        // Reads true until false is stored.
        return getBoolean(KEY_IS_FIRST_ENTER_PIC_EMOJI_EDIT_PAGE, true);
    }


    private static final String KEY_LAST_HOT_TEXT_UPDATE_TIME = "KEY_LAST_HOT_TEXT_UPDATE_TIME";

    public static long getLastHotTextUpdateTime() {
        // Reads 0 until set; unparsable text also gives 0.
        return getLong(KEY_LAST_HOT_TEXT_UPDATE_TIME, 0);
    }

    public static void setLastHotTextUpdateTime(long time) {
        putLong(KEY_LAST_HOT_TEXT_UPDATE_TIME, time);
    }



    private static final String KEY_LAST_HOT_TEXT_VERSION_CODE = "KEY_LAST_HOT_TEXT_VERSION_CODE";

    public static long getLastHotTextVersionCode() {
        // Although this is a version code, it is kept as a long and reads 0 until set.
        return getLong(KEY_LAST_HOT_TEXT_VERSION_CODE, 0);
    }

    public static void setLastHotTextVersionCode(long hotTextVersionCode) {
        putLong(KEY_LAST_HOT_TEXT_VERSION_CODE, hotTextVersionCode);
    }


    private static final String KEY_FIRST_INSTALL_APP_TIME = "KEY_FIRST_INSTALL_APP_TIME";

    public static long getFirstInstallAppTime() {
        // Reads 0 until set.
        return getLong(KEY_FIRST_INSTALL_APP_TIME, 0);
    }

    public static void setFirstInstallAppTime(long time) {
        putLong(KEY_FIRST_INSTALL_APP_TIME, time);
    }

    private static final String KEY_HAS_LEAD_TO_SCORE = "KEY_HAS_LEAD_TO_SCORE";

    public static void setHasLeadToScore(boolean ledToScore) {
        putBoolean(KEY_HAS_LEAD_TO_SCORE, ledToScore);
    }

    public static boolean hasLeadToScore() {
        // Reads false until set; the save-share, auto-save, loading-page, mapping-layout and
        // camera-open flags below work the same way.
        return getBoolean(KEY_HAS_LEAD_TO_SCORE, false);
    }

    private static final String KEY_HAS_SAVE_SHARE = "KEY_HAS_SAVE_SHARE";

    public static void setHasSaveShare(boolean savedShare) {
        putBoolean(KEY_HAS_SAVE_SHARE, savedShare);
    }

    public static boolean hasSaveShare() {
        return getBoolean(KEY_HAS_SAVE_SHARE, false);
    }

    private static final String KEY_AUTO_SAVE = "KEY_AUTO_SAVE";

    public static void setAutoSave(boolean autoSaveEnabled) {
        putBoolean(KEY_AUTO_SAVE, autoSaveEnabled);
    }

    public static boolean isAutoSave() {
        return getBoolean(KEY_AUTO_SAVE, false);
    }

    private static final String KEY_IS_FIRST_OPEN_APP = "KEY_IS_FIRST_OPEN_APP";

    public static void setIsFirstOpenApp(boolean firstOpenApp) {
        putBoolean(KEY_IS_FIRST_OPEN_APP, firstOpenApp);
    }

    public static boolean isFirstOpenApp() {
        // Reads true until false is stored.
        return getBoolean(KEY_IS_FIRST_OPEN_APP, true);
    }

    private static final String KEY_HAS_SHOW_MAIN_LOADING_PAGE = "KEY_HAS_SHOW_MAIN_LOADING_PAGE";

    public static void setHasShowMainLoadingPage(boolean shownMainLoadingPage) {
        putBoolean(KEY_HAS_SHOW_MAIN_LOADING_PAGE, shownMainLoadingPage);
    }

    public static boolean hasShowMainLoadingPage() {
        return getBoolean(KEY_HAS_SHOW_MAIN_LOADING_PAGE, false);
    }

    private static final String KEY_MAPPING_LAYOUT_SHOW = "KEY_MAPPING_LAYOUT_SHOW";

    public static void setMappingLayoutShow(boolean mappingLayoutShown) {
        putBoolean(KEY_MAPPING_LAYOUT_SHOW, mappingLayoutShown);
    }

    public static boolean isMappingLayoutShow() {
        return getBoolean(KEY_MAPPING_LAYOUT_SHOW, false);
    }

    private static final String KEY_IS_CAMERA_OPEN_FOR_LOADING_PAGE = "KEY_IS_CAMERA_OPEN_FOR_LOADING_PAGE";

    public static void setIsCameraOpenForLoadingPage(boolean cameraOpenForLoadingPage) {
        putBoolean(KEY_IS_CAMERA_OPEN_FOR_LOADING_PAGE, cameraOpenForLoadingPage);
    }

    public static boolean isCameraOpenForLoadingPage() {
        return getBoolean(KEY_IS_CAMERA_OPEN_FOR_LOADING_PAGE, false);
    }

    private static final String KEY_FOCUS_DISABLED = "KEY_FOCUS_DISABLED";

    /** Whether tap to focus shows no focus ring; off unless the setting is stored. */
    public static boolean isFocusDisabled() {
        // This class has no setter for this key, so only a putValue call with "KEY_FOCUS_DISABLED"
        // changes it.
        return getBoolean(KEY_FOCUS_DISABLED, false);
    }
}
