/*
 * Runs the hot-text refresh against a local HotTextServer. Before each test, the server's config
 * and content URLs are put into AppConfig, the last update time is set to 0 and the stored version
 * to 1, so a refresh is due. server.publish sets what the server announces and serves, and
 * requests(path) counts hits per path. The tests follow three paths. In the first, the panel
 * starts HotTextDownloadService and the cache and version are replaced. In the second, an md5
 * mismatch leaves the cache alone. In the third, a version that is not newer, or no network, stops
 * the refresh before any content download.
 */
package com.alterel.xcamera.ui.emotion;

import static com.alterel.xcamera.ui.emotion.PanelHostActivity.open;
import static com.alterel.xcamera.ui.emotion.PanelHostActivity.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alterel.server.HotTextServer;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.service.HotTextDownloadService;
import com.alterel.xcamera.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/** The daily refresh of the hot texts from the hot-text server. */
@RunWith(RobolectricTestRunner.class)
public class EmotionHotTextLoaderTest {

    /**
     * Two groups published with their md5; once accepted, the tabs become Fresh and Party.
     */
    private static final String NEW = "[{\"res\":\"new\",\"name\":\"Fresh\",\"data\":[\"Hello there\"]},"
            + "{\"res\":\"new\",\"name\":\"Party\",\"data\":[\"Cheers\",\"Let's go\"]}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File cache = new File(app.getFilesDir(), "gif/hot_text_jcontent.json");
    private HotTextServer server;

    @Before
    public void startServer() throws Exception {
        server = HotTextServer.start();
        AppConfig.putValue("KEY_HOT_TEXT_CONFIG_DOWNLOAD_URL", server.url(HotTextServer.CONFIG_PATH));
        AppConfig.putValue("KEY_HOT_TEXT_CONTENT_JSON_DOWNLOAD_URL", server.url(HotTextServer.CONTENT_PATH));
        AppConfig.setLastHotTextUpdateTime(0);
        AppConfig.setLastHotTextVersionCode(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes. Signum 1 keeps the BigInteger positive, and %032x pads
     * back any leading zero nibbles, so the result is always 32 characters.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void panelRefreshesDailyAndThenShowsNewGroups() throws Exception {
        server.publish(2, md5(NEW), NEW);
        PanelHostActivity host = open();
        // The first panel still shows the bundled groups, because the download runs in the
        // service.
        assertEquals(Arrays.asList("Hot", "Mood", "Reply"), host.tabs());

        // Robolectric only records started services, so the test builds and runs the service
        // itself from the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HotTextDownloadService.class.getName(), started.getComponent().getClassName());
        ServiceController<HotTextDownloadService> service =
                Robolectric.buildService(HotTextDownloadService.class, started).create().startCommand(0, 1);
        // The service stopping itself marks the download as finished.
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(2, AppConfig.getLastHotTextVersionCode());
        assertEquals(NEW, FileUtils.readText(cache));

        // A freshly opened panel reads the new cache.
        assertEquals(Arrays.asList("Fresh", "Party"), open().tabs());
    }

    @Test
    public void wrongMd5KeepsCacheAfterThreeRetriesAndNextTryWaitsADay() throws Exception {
        // Loads the bundled texts first, so a cache exists to compare against.
        EmotionHotTextLoader.loadHotTexts();
        String bundled = FileUtils.readText(cache);
        server.publish(2, md5("other"), NEW);

        EmotionHotTextLoader.refreshIfDue();
        // Four content requests: the first try plus three retries, each rejected on md5.
        assertEquals(4, server.requests(HotTextServer.CONTENT_PATH));
        assertEquals(bundled, FileUtils.readText(cache));
        // A rejected download leaves the stored version at 1.
        assertEquals(1, AppConfig.getLastHotTextVersionCode());

        server.publish(2, md5(NEW), NEW);
        EmotionHotTextLoader.refreshIfDue();
        // The config total is still four, one per try of the first call, so the call right after a
        // failed refresh fetches nothing even though a good md5 is now published.
        assertEquals(4, server.requests(HotTextServer.CONFIG_PATH));
    }

    @Test
    public void notNewerVersionOrNoNetworkKeepsNothing() throws Exception {
        server.publish(1, md5(NEW), NEW);
        EmotionHotTextLoader.refreshIfDue();
        // The config is read, but version 1 is not newer than the stored 1, so no content is
        // fetched and no cache is written.
        assertEquals(1, server.requests(HotTextServer.CONFIG_PATH));
        assertEquals(0, server.requests(HotTextServer.CONTENT_PATH));
        assertFalse(cache.exists());

        // With no active network, the refresh stops before contacting the server, so the config
        // count stays at 1.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.publish(2, md5(NEW), NEW);
        EmotionHotTextLoader.refreshIfDue();
        assertEquals(1, server.requests(HotTextServer.CONFIG_PATH));
    }
}
