package com.alterel.xcamera.permission.callback;

/**
 * Receives the answer to a PermissionRequester request: the permissions asked for and a flag for
 * each (1 granted, 2 denied), or null for both when no answer came.
 */
public interface PermissionResultCallback {
    /**
     * When not null, both arrays have the same length, and each flag belongs to the permission at
     * the same index.
     */
    void onResult(String[] permissions, int[] grantFlags);
}
