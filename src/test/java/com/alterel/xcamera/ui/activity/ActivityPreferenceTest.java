/*
 * Starts the settings screen under Robolectric and checks what each row shows and does. The two
 * switches read and write the stored settings. The cache row adds up the internal and external
 * cache directories and empties them. The rate row depends on whether an installed activity can
 * view a market link, and the version row shows the version name. Each test arranges settings,
 * files or packages first and then builds the activity with start(), and builds it again after
 * changing packages, as the rate test does.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AppStart;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.ui.widget.switcher.Switcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

/** The settings screen, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPreferenceTest {

    /**
     * The same application object the activity runs in, so cache files and packages set up through
     * it are the ones the activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityPreference start() {
        // setup() runs create, start, post-create, resume and makes the window visible, so the
        // views are filled in before a test reads them.
        return Robolectric.buildActivity(ActivityPreference.class).setup().get();
    }

    /**
     * Creates the parent directories, then sets the length without writing any data, so the
     * reported size comes from the length alone. An existing file is resized, which lets the
     * rounding test reuse one path.
     */
    private static void writeFile(File file, long bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(ActivityPreference activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesShowAndFlipTheStoredValues() throws Exception {
        // The two settings start opposite each other, so a switch that read the wrong setting
        // would fail one of the next asserts.
        AppConfig.setTakePhotoWithWaterMark(false);
        AppConfig.setAutoSave(true);
        ActivityPreference activity = start();
        Switcher watermark = activity.findViewById(R.id.act_setting_watermark_switcher);
        Switcher autoSave = activity.findViewById(R.id.act_setting_auto_save_switcher);
        assertFalse(watermark.isChecked());
        assertTrue(autoSave.isChecked());

        // One switch is flipped through its row and the other through the switcher itself; both
        // routes must change the stored value and the checked state.
        activity.findViewById(R.id.act_setting_watermark).performClick();
        autoSave.performClick();
        assertTrue(AppConfig.isTakePhotoWithWaterMark());
        assertTrue(watermark.isChecked());
        assertFalse(AppConfig.isAutoSave());
        assertFalse(autoSave.isChecked());

        watermark.performClick();
        assertFalse(AppConfig.isTakePhotoWithWaterMark());
        assertFalse(watermark.isChecked());
    }

    @Test
    public void cleanCacheDeletesTheCacheFilesAndShowsTheNewSize() throws Exception {
        // One MiB in a nested directory of the internal cache plus half a MiB in the external
        // cache makes 1.5 M, which shows that both directories and subdirectories are counted.
        writeFile(new File(app.getCacheDir(), "a/one.bin"), 1024 * 1024);
        writeFile(new File(app.getExternalCacheDir(), "two.bin"), 512 * 1024);
        ActivityPreference activity = start();
        assertEquals("1.5 M", text(activity, R.id.act_setting_cache_size_tv));

        activity.findViewById(R.id.act_setting_cleancache).performClick();
        View sizeText = activity.findViewById(R.id.act_setting_cache_size_tv);
        // Right after the click the size is hidden while the cleaning runs.
        assertEquals(View.GONE, sizeText.getVisibility());
        // Up to 500 rounds, each sleeping 10 ms so background work can run and then advancing the
        // main looper 200 ms, until the size is visible again.
        for (int i = 0; i < 500 && sizeText.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals("0 M", text(activity, R.id.act_setting_cache_size_tv));
        // The nested directory "a" must be gone too, not just its file.
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(0, app.getExternalCacheDir().list().length);
    }

    @Test
    public void cacheSizeTextRoundsSmallSizesUpAndCutsToTwoDecimals() throws Exception {
        File file = new File(app.getCacheDir(), "c.bin");
        // 0 bytes shows "0 M". 10240 bytes is about 0.0098 M and still shows "0.1 M". 1294336
        // bytes is 1.234375 M and shows "1.23 M".
        long[] sizes = {0, 10 * 1024, 1294336};
        String[] texts = {"0 M", "0.1 M", "1.23 M"};
        for (int i = 0; i < sizes.length; i++) {
            writeFile(file, sizes[i]);
            // A new activity for each size, since writeFile resizes the same file in place.
            assertEquals(texts[i], text(start(), R.id.act_setting_cache_size_tv));
        }
    }

    @Test
    public void rateOpensTheStorePageOrGreysTheRowWithoutAStore() throws Exception {
        // With no store installed, the row is disabled and its text uses the greyed colour.
        ActivityPreference activity = start();
        View score = activity.findViewById(R.id.act_setting_score);
        assertFalse(score.isEnabled());
        assertEquals(app.getColor(R.color.permission_positive_unenable),
                ((TextView) activity.findViewById(R.id.act_setting_score_tv)).getCurrentTextColor());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.example.store";
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName page = new ComponentName(store.packageName, "Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, filter);

        // The activity is started again because the first one was built before any store existed.
        activity = start();
        score = activity.findViewById(R.id.act_setting_score);
        assertTrue(score.isEnabled());
        score.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The link carries this app's own package name, and the intent is pinned to the store
        // package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), started.getData());
        assertEquals(store.packageName, started.getPackage());
    }

    @Test
    public void versionLineShowsTheManifestVersionName() throws Exception {
        Intent intent = new Intent(app, ActivityPreference.class);
        // Started from an explicit intent through AppStart, taking the first activity it returns.
        assertEquals("1.0", text((ActivityPreference) AppStart.run(intent).get(0), R.id.act_setting_version_tv));
    }
}
