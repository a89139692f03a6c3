package com.alterel.xcamera.permission;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alterel.xcamera.util.SystemPropertyUtils;

/**
 * Recognizes MIUI devices, whose permission pages have their own names, and builds the intent of
 * their per-app permission editor.
 */
public class ModelChecker {

    public static boolean isMatched() {
        // Any non-empty value of the property counts, whatever version it names.
        return !TextUtils.isEmpty(SystemPropertyUtils.get("ro.miui.ui.version.name", ""));
    }

    /** The security center's permission editor for this app. */
    public static Intent getPermissionIntent(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // A fixed component: the intent resolves only where the security center has this activity.
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        // Names this app, so the editor opens this app's own page.
        intent.putExtra("extra_pkgname", context.getPackageName());
        return intent;
    }
}
