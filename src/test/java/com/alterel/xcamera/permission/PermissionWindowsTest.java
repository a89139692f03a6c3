/*
 * Shows the two permission guide windows over the application context and checks which guide rows
 * appear for the requested permissions and what labels they carry. The checks go through each
 * window's private rootView, read by reflection. Attachment is checked only after the main looper
 * runs. Each test then checks that its window was detached, by a system-dialogs broadcast for one
 * and by its close button for the other.
 */
package com.alterel.xcamera.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** The guide overlays shown over the settings page. */
@RunWith(RobolectricTestRunner.class)
public class PermissionWindowsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theFloatWindowListsTheRequestedPermissionsAndGoesWithTheSystemDialogs() {
        PermissionFloatWindow window = new PermissionFloatWindow(context,
                new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"});
        window.show();
        // rootView is private, so it is read by reflection; renaming that field breaks these
        // tests.
        View root = ReflectionHelpers.getField(window, "rootView");
        assertEquals(View.VISIBLE, visibility(root, R.id.permission_float_window_guide_camera));
        // Audio recording was not requested, so its row is hidden.
        assertEquals(View.GONE, visibility(root, R.id.permission_float_window_guide_record));
        assertEquals(View.VISIBLE, visibility(root, R.id.permission_float_window_guide_storage));
        // Labels must equal the expected strings exactly.
        assertEquals("相机", text(root, R.id.permission_float_window_camera_tv));
        assertEquals("读取相册", text(root, R.id.permission_float_window_storage_tv));

        idle();
        // Attachment is checked only after the main looper has run.
        assertTrue(root.isAttachedToWindow());
        // The close-system-dialogs broadcast is what takes the window down.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle();
        assertFalse(root.isAttachedToWindow());
        // Once the window has gone, no receiver in the application may match a power-connected
        // intent.
        assertFalse(app.hasReceiverForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)));
    }

    @Test
    public void theEmuiWindowListsTheRequestedPermissionsAndClosesOnItsButton() {
        EmuiPermissionWindow window = new EmuiPermissionWindow(context, new String[]{"android.permission.RECORD_AUDIO"});
        window.show();
        View root = ReflectionHelpers.getField(window, "rootView");
        assertEquals(View.GONE, visibility(root, R.id.permission_float_window_guide_camera));
        // With the camera row hidden, the separator after it is hidden too.
        assertEquals(View.GONE, visibility(root, R.id.permission_float_window_guide_sepline1));
        assertEquals(View.VISIBLE, visibility(root, R.id.permission_float_window_guide_audio));
        assertEquals(View.GONE, visibility(root, R.id.permission_float_window_guide_storage));
        assertEquals("录音", text(root, R.id.permission_float_window_audio_tv));

        idle();
        assertTrue(root.isAttachedToWindow());
        // The window's own close button removes it.
        root.findViewById(R.id.emui_window_close).performClick();
        idle();
        assertFalse(root.isAttachedToWindow());
        assertFalse(app.hasReceiverForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)));
    }
}
