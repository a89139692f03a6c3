/*
 * Checks the share helpers against Robolectric's package manager and its record of started
 * activities. Launching an app that is not installed shows a toast instead of starting anything.
 * An app registered with a launcher entry is started by its package. Sharing to any other app goes
 * through a system chooser.
 */
package com.alterel.xcamera.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.alterel.ezzjxmastercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The share helpers: opening target apps, and the pick of any other app. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelpersTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void openingAnAppStartsItOrToastsWhenItIsMissing() {
        // No package is installed yet, so nothing starts and the missing-app toast appears
        // instead.
        ShareToChat.openApp(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_app_missing), ShadowToast.getTextOfLatestToast());

        ComponentName main = new ComponentName(GalleryShareHelper.PACKAGE, GalleryShareHelper.PACKAGE + ".Main");
        // A main activity with a MAIN/LAUNCHER filter makes the package resolvable as a launchable
        // app.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        GalleryShareHelper.launch(activity);
        assertEquals(GalleryShareHelper.PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void anyOtherAppIsPickedFromTheChooser() {
        ExternalShareHelper.shareToOtherApp(activity, "file:///sdcard/a.jpg");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // No package is set, so every app that accepts images is offered.
        assertNull(send.getPackage());
        // The stream extra carries the given string unchanged.
        assertEquals("file:///sdcard/a.jpg", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
