/*
 * Checks the settings store from both sides. First it goes through AppConfig's typed getters and
 * setters, which are backed by the GlobalConfig preferences singleton. Once the test makes the
 * process look like a secondary one, the same calls, plus direct insert, getType and query, go
 * through GlobalConfigProvider. Every test shares that singleton, so clearStore empties it before
 * each one. The last test writes raw or malformed values and expects each typed getter to fall
 * back to its default instead of failing.
 */
package com.alterel.xcamera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The settings store: AppConfig in the main process and GlobalConfigProvider for the others. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearStore() {
        // The store is a process-wide singleton, so it outlives each test's application.
        GlobalConfig.getInstance().getPreferences().edit().clear().commit();
    }

    /**
     * Registers the current pid under the package name with a ":remote" suffix in the shadow
     * ActivityManager, so code that looks up its own process name by pid sees a process other than
     * the main one. It has to run before the AppConfig calls it should affect.
     */
    private void runAsOtherProcess() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = context.getPackageName() + ":remote";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void valueWrittenInMainProcessIsReadBack() {
        AppConfig.setBeautifyLevel(5);
        AppConfig.setAutoSave(true);
        assertEquals(5, AppConfig.getBeautifyLevel());
        assertTrue(AppConfig.isAutoSave());
        // getValue hands back the stored value as text, so the int 5 written by the setter reads
        // as the string "5".
        assertEquals("5", GlobalConfig.getInstance().getValue("key_beautify_level"));
    }

    @Test
    public void otherProcessReadsAndWritesThroughProvider() {
        runAsOtherProcess();
        AppConfig.setTakePhotoDelaySecond(3);
        assertEquals(3, AppConfig.getTakePhotoDelaySecond());
        // Although it is routed through the provider, the write lands in the same GlobalConfig
        // store the main-process path uses, because Robolectric runs everything in this one
        // process.
        assertEquals("3", GlobalConfig.getInstance().getValue("KEY_TAKE_PHOTO_DELAY_SECOND"));

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("config_key", "KEY_AUTO_SAVE");
        values.put("config_value", "true");
        resolver.insert(GlobalConfigProvider.CONTENT_URI, values);
        // getType serves as a single-key read: the key is the last path segment of the URI, and
        // the value comes back in place of a MIME type.
        assertEquals("true", resolver.getType(Uri.withAppendedPath(GlobalConfigProvider.CONTENT_URI, "KEY_AUTO_SAVE")));
        assertTrue(AppConfig.isAutoSave());

        // The projection lists the keys to read, not column names, and a single key gives a single
        // row.
        try (Cursor one = resolver.query(GlobalConfigProvider.CONTENT_URI, new String[] {"KEY_AUTO_SAVE"}, null, null, null)) {
            assertEquals(1, one.getCount());
            assertTrue(one.moveToFirst());
            assertEquals("true", one.getString(0));
        }
        try (Cursor rows = resolver.query(GlobalConfigProvider.CONTENT_URI,
                new String[] {"KEY_AUTO_SAVE", "KEY_TAKE_PHOTO_DELAY_SECOND", "missing"}, null, null, null)) {
            // Three keys give three rows, the missing one included. At position 1, column 1
            // carries the second key's value "3", and column 2, for the missing key, is null
            // rather than an error.
            assertEquals(3, rows.getCount());
            assertTrue(rows.moveToPosition(1));
            assertEquals("3", rows.getString(1));
            assertNull(rows.getString(2));
        }
    }

    @Test
    public void wrongTypedAndMissingValuesFallBack() {
        GlobalConfig config = GlobalConfig.getInstance();
        config.getPreferences().edit()
                .putLong("long_key", 42L).putInt("int_key", 7).putBoolean("bool_key", true).commit();
        // A long and an int stored directly are turned into text, but a boolean stored directly
        // reads as null, the same as an absent key.
        assertEquals("42", config.getValue("long_key"));
        assertEquals("7", config.getValue("int_key"));
        assertNull(config.getValue("bool_key"));
        assertNull(config.getValue("absent"));

        // After clearStore the beauty level reads its default of 3. Text that is not a number, and
        // "99999999999", which overflows an int, both leave it at 3 instead of throwing.
        assertEquals(3, AppConfig.getBeautifyLevel());
        AppConfig.putValue("key_beautify_level", "abc");
        assertEquals(3, AppConfig.getBeautifyLevel());
        AppConfig.putValue("key_beautify_level", "99999999999");
        assertEquals(3, AppConfig.getBeautifyLevel());
        // The non-boolean text "yes" reads as false, while an empty value makes the getter return
        // true.
        AppConfig.putValue("KEY_IS_FIRST_OPEN_APP", "yes");
        assertFalse(AppConfig.isFirstOpenApp());
        AppConfig.putValue("KEY_IS_FIRST_OPEN_APP", "");
        assertTrue(AppConfig.isFirstOpenApp());
        // A long with trailing letters does not parse, so the last report time falls back to 0.
        AppConfig.putValue("key_last_report_active_time", "12x");
        assertEquals(0L, AppConfig.getLastReportActiveTime());
    }
}
