package com.alterel.xcamera.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alterel.xcamera.permission.callback.PermissionResultCallback;
import com.alterel.xcamera.util.PermissionStore;

/**
 * Asks the system for runtime permissions on behalf of an activity and hands the answer, which
 * the activity passes on from its onRequestPermissionsResult, to the waiting callback.
 */
public class PermissionRequester {
    private static final int REQUEST_CODE = 1;
    /**
     * Flag values the callback receives, as PermissionResultCallback lists them.
     */
    public static final int FLAG_GRANTED = 1;
    private static final int FLAG_DENIED = 2;

    private final Activity activity;
    private PermissionResultCallback pendingCallback;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /** Shows the system dialog for the permissions; an empty request is answered with null. */
    public void request(String[] permissions, PermissionResultCallback callback) {
        if (permissions == null || permissions.length == 0) {
            // Answered at once, without a dialog and without touching any pending callback.
            callback.onResult(null, null);
            return;
        }
        // Only one callback waits at a time: a second request before the answer replaces the
        // first, which then never hears back.
        this.pendingCallback = callback;
        // The answer arrives later, through the activity's onRequestPermissionsResult with this
        // code.
        ActivityCompat.requestPermissions(this.activity, permissions, REQUEST_CODE);
    }

    /**
     * Turns the system's answer into grant flags for the waiting callback; an interrupted request
     * (no permissions in the answer) is handed on as null.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultCallback callback = this.pendingCallback;
        // Answers with another code, or with no request waiting, are left alone.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Cleared before the call, so a repeated answer is ignored and the callback may start a
        // new request.
        this.pendingCallback = null;
        if (permissions == null || permissions.length == 0) {
            callback.onResult(null, null);
            return;
        }
        int[] flags = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // The grant results are read index by index alongside the permissions; each flag is
            // for the permission at the same index.
            flags[i] = grantResults[i] == PackageManager.PERMISSION_GRANTED ? FLAG_GRANTED : FLAG_DENIED;
        }
        callback.onResult(permissions, flags);
    }

    /** True when camera, microphone and storage are all granted. */
    public boolean hasPermissions() {
        return PermissionStore.hasPermissions();
    }

    public boolean hasStoragePermission() {
        return isGranted("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public boolean hasAudioPermission() {
        return isGranted("android.permission.RECORD_AUDIO");
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this.activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
