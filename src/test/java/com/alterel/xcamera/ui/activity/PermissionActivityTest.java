/*
 * Tests of the permission-guide screen, built from PermissionActivity.createIntent with the
 * permissions, a source number and a manual flag. tapPositive clicks the main button and advances
 * the main looper 20 ms so the delayed request reaches the shadow activity. answer then grants the
 * chosen permissions in the shadow application and feeds matching results to
 * onRequestPermissionsResult. recorded reads the per-permission int that the screen keeps in the
 * "permission_state" preferences. Vendor-specific paths are selected by overriding system
 * properties or Build.DISPLAY, and the @After method puts DISPLAY back.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.util.PermissionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The permission guide screen, started as the camera starts it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * The order the first request is expected to use; assertArrayEquals compares it element by
     * element.
     */
    private static final String[] ALL = {CAMERA, AUDIO, STORAGE};
    /**
     * Read when the class loads, before any test rewrites the field through reflection.
     */
    private static final String DISPLAY = Build.DISPLAY;

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreDisplay() {
        // Build.DISPLAY is a static field, so without this reset a value set by one test would
        // reach the later tests.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", DISPLAY);
    }

    /**
     * setup() runs create, start and resume; the controller is returned so tests can later pause,
     * stop and restart the activity.
     */
    private ActivityController<PermissionActivity> controller(String[] permissions, int source, boolean manual) {
        Intent intent = PermissionActivity.createIntent(context, permissions, source, manual);
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup();
    }

    private PermissionActivity start(String[] permissions, int source, boolean manual) {
        return controller(permissions, source, manual).get();
    }

    /** Taps the button and lets the delayed request reach the system dialog. */
    private PermissionsRequest tapPositive(PermissionActivity activity) {
        activity.findViewById(R.id.btnPositive).performClick();
        // The request is posted with a delay, so the looper is advanced past it before the request
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** The system dialog's answer: the given permissions granted, the others denied. */
    private void answer(PermissionActivity activity, PermissionsRequest request, String... granted) {
        // Grants in the shadow application as well, so the app's own permission checks agree with
        // the results passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Each asked permission gets GRANTED only if it is in granted; asking ALL with CAMERA
            // and STORAGE granted gives GRANTED, DENIED, GRANTED.
            results[i] = Arrays.asList(granted).contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Reuses the request's own code so the activity treats this as the answer to its request.
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
    }

    private int recorded(String permission) {
        // Returns 0 for a permission that was never recorded.
        return context.getSharedPreferences("permission_state", Context.MODE_PRIVATE).getInt(permission, 0);
    }

    private String text(PermissionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void asksForTheCameraPermissionsAndFinishesWhenAllAreGranted() {
        PermissionActivity activity = start(ALL, 1, false);
        assertEquals(context.getString(R.string.permission_request_all), text(activity, R.id.tvMessage));
        PermissionsRequest request = tapPositive(activity);
        assertArrayEquals(ALL, request.requestedPermissions);
        answer(activity, request, ALL);
        assertTrue(activity.isFinishing());
        assertTrue(PermissionStore.isRequested());
        // A granted permission is recorded as 1.
        assertEquals(1, recorded(CAMERA));
        assertEquals(1, recorded(STORAGE));
    }

    @Test
    public void aDenialTurnsToManualModeAndOpensTheSettingsPageWithItsGuide() {
        PermissionActivity activity = start(ALL, 1, false);
        // Only the audio permission is denied.
        answer(activity, tapPositive(activity), CAMERA, STORAGE);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_root).getVisibility());
        // The toast names the permission that was refused.
        assertEquals("Could not get: 录音权限", ShadowToast.getTextOfLatestToast());
        // A denied permission is recorded as 2, where a granted one got 1.
        assertEquals(2, recorded(AUDIO));

        // After a denial the same button opens the settings page instead of asking again.
        activity.findViewById(R.id.btnPositive).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
        // While the settings page is open, the app holds a receiver for the power-connected
        // broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)));
    }

    @Test
    public void theSettingsPageFollowsTheSystem() {
        // A non-empty value for this property makes the button open the vendor's own permission
        // editor, with the package passed as an extra.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        PermissionActivity miui = start(new String[]{CAMERA}, 2, true);
        miui.findViewById(R.id.btnPositive).performClick();
        Intent editor = shadowOf(miui).getNextStartedActivity();
        assertEquals("com.miui.securitycenter", editor.getComponent().getPackageName());
        assertEquals(context.getPackageName(), editor.getStringExtra("extra_pkgname"));

        // Clears the property so the next screen is not taken for the same vendor.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        // A display string with this prefix selects the second vendor path.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "Flyme 6.2.0.0A");
        PermissionActivity flyme = start(new String[]{CAMERA}, 2, true);
        flyme.findViewById(R.id.btnPositive).performClick();
        // When the vendor's security page cannot be resolved, the tap starts nothing.
        assertNull("no security app, no page", shadowOf(flyme).getNextStartedActivity());
        ComponentName appSec = new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        // After the page is registered with the package manager, the same tap opens it with the
        // package name attached.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(appSec);
        flyme.findViewById(R.id.btnPositive).performClick();
        Intent page = shadowOf(flyme).getNextStartedActivity();
        assertEquals(appSec, page.getComponent());
        assertEquals(context.getPackageName(), page.getStringExtra("packageName"));
    }

    @Test
    public void closeAndBackWaitForTheFirstRequest() {
        PermissionActivity first = start(ALL, 1, false);
        // Before the first request has been made, the close button is hidden and back does
        // nothing.
        assertEquals(View.GONE, first.findViewById(R.id.btnTopClose).getVisibility());
        first.onBackPressed();
        assertFalse(first.isFinishing());
        // Makes the first request, so screens started afterwards count as later visits.
        tapPositive(first);

        // On a later, manual visit the close button shows, the message ends with the requested
        // names joined, and the button text changes.
        PermissionActivity later = start(new String[]{CAMERA, AUDIO}, 3, true);
        assertEquals(View.VISIBLE, later.findViewById(R.id.btnTopClose).getVisibility());
        assertTrue(text(later, R.id.tvMessage).endsWith("相机权限、录音权限"));
        assertEquals(context.getString(R.string.permission_positive2), text(later, R.id.btnPositive));
        later.onBackPressed();
        assertTrue(later.isFinishing());
        // Leaving by back on that screen records 5 for the audio permission.
        assertEquals(5, recorded(AUDIO));
    }

    @Test
    public void devicesWithTheirOwnCameraPromptFinishOnADenial() {
        // For each of the two properties, a denial finishes the screen instead of turning to
        // manual mode; each property is cleared again so the next round tests only one.
        for (String key : new String[]{"ro.build.version.opporom", "ro.vivo.os.version"}) {
            ShadowSystemProperties.override(key, "3.0");
            PermissionActivity activity = start(ALL, 1, false);
            answer(activity, tapPositive(activity), CAMERA);
            assertTrue(key, activity.isFinishing());
            ShadowSystemProperties.override(key, "");
        }
    }

    @Test
    public void anInterruptedRequestCloses() {
        PermissionActivity activity = start(ALL, 1, false);
        PermissionsRequest request = tapPositive(activity);
        // Empty arrays stand for a request the system broke off, and the screen closes.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningFromSettingsChecksStorageAgain() {
        // Source 4 in manual mode: the tap opens settings, and coming back through pause, stop and
        // restart asks again, this time only for STORAGE.
        ActivityController<PermissionActivity> missing = controller(new String[]{CAMERA, STORAGE}, 4, true);
        missing.get().findViewById(R.id.btnPositive).performClick();
        missing.pause().stop().restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        PermissionsRequest request = shadowOf(missing.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // Nothing is granted, so the screen names the storage permission in a toast and finishes.
        answer(missing.get(), request);
        assertEquals("Could not get: 读取相册权限", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.get().isFinishing());

        // With every permission already held, coming back finishes the screen without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        ActivityController<PermissionActivity> granted = controller(new String[]{CAMERA}, 4, true);
        granted.pause().stop().restart();
        assertTrue(granted.get().isFinishing());
    }

    @Test
    public void permissionNamesFollowTheSystem() {
        // Default names come first, then each vendor override in turn; each override is cleared
        // before the next one so only one applies at a time.
        assertNames("相机", "读取相册", "录音");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertNames("相机", "读写手机存储", "录音");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        ShadowSystemProperties.override("ro.build.version.opporom", "V2.1");
        // Two versions of the same property give different camera names, so the version value
        // matters as well as its presence.
        assertNames("摄像头", "相册", "录音");
        ShadowSystemProperties.override("ro.build.version.opporom", "V3.0.0");
        assertNames("相机", "相册", "录音");
        ShadowSystemProperties.override("ro.build.version.opporom", "");
        ShadowSystemProperties.override("ro.vivo.os.version", "3.0");
        assertNames("使用摄像头", "相册", "录音或者通话录音");
        ShadowSystemProperties.override("ro.vivo.os.version", "");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "Flyme 6.2.0.0A");
        assertNames("拍照和录像", "相册", "通话及本地录音");
        // An older display version of the same prefix falls back to the default names.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "Flyme 3.5.1A");
        assertNames("相机", "读取相册", "录音");
        // A permission without a name mapping gives null.
        assertNull(PermissionActivity.getPermissionName("android.permission.INTERNET"));
    }

    private static void assertNames(String camera, String storage, String audio) {
        assertEquals(camera, PermissionActivity.getPermissionName(CAMERA));
        assertEquals(storage, PermissionActivity.getPermissionName(STORAGE));
        assertEquals(audio, PermissionActivity.getPermissionName(AUDIO));
    }
}
