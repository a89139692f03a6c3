/*
 * Base activity that reports each start and stop to ActivityTracker, keeps a resumed flag for
 * subclasses, and can follow device orientation. The orientation listener exists only after a
 * subclass calls initOrientationListener; onStart then enables it and onStop disables it. Sensor
 * angles are snapped to 0, 90, 180 or 270 and kept in a static field shared by all instances, and
 * each change is passed to the onRotationChanged hook. The state methods forward to
 * ActivityStateHelper, and updateState then calls the onStateChanged hook.
 */
package com.alterel.xcamera.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.OrientationEventListener;

import com.alterel.xcamera.ActivityTracker;
import com.shell.ShellHelper;

public class BaseActivity extends Activity {
    /**
     * Static, so every BaseActivity reads the same value, and a new activity first sees the angle
     * last recorded by any other instance, or 0 if none was.
     */
    private static int lastOrientation;
    private OrientationListener orientationListener;
    private boolean resumed = false;

    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    protected void onPause() {
        this.resumed = false;
        super.onPause();
    }

    protected boolean isActivityResumed() {
        return this.resumed;
    }

    protected void onStart() {
        super.onStart();
        ActivityTracker.getInstance().onActivityStarted();
        enableOrientationListener();
    }

    protected void onStop() {
        super.onStop();
        ActivityTracker.getInstance().onActivityStopped();
        disableOrientationListener();
    }

    /**
     * Must run before onStart for the listener to be enabled in that start. Repeat calls keep the
     * existing listener.
     */
    protected void initOrientationListener() {
        if (this.orientationListener == null) {
            this.orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void enableOrientationListener() {
        // When canDetectOrientation returns false the device has no usable sensor, so the listener
        // is left off and onRotationChanged is never called.
        if (this.orientationListener != null && this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
        }
    }

    protected void disableOrientationListener() {
        if (this.orientationListener != null && this.orientationListener != null) {
            this.orientationListener.disable();
        }
    }

    protected void resetState() {
        ActivityStateHelper.reset();
    }

    protected boolean hasState() {
        return ActivityStateHelper.hasState();
    }

    protected boolean checkState() {
        return ActivityStateHelper.checkState();
    }

    /**
     * The helper is updated before the hook runs, so an override of onStateChanged reads the new
     * state.
     */
    protected void updateState(boolean state, boolean local) {
        ActivityStateHelper.update(state, local);
        onStateChanged(state, local);
    }

    protected void onStateChanged(boolean state, boolean local) {
    }

    protected int getOrientation() {
        return lastOrientation;
    }

    protected void onRotationChanged(int rotation) {
    }

    public void onBackPressed() {
        ShellHelper.onBackPressed(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        public void onOrientationChanged(int orientation) {
            if (orientation != ORIENTATION_UNKNOWN) {
                // Snap to the nearest multiple of 90 degrees
                orientation = ((orientation + 45) / 90) * 90;
                // Worked example: 350 gives (395 / 90) * 90 = 360, and 360 % 360 = 0, so a
                // near-upright reading from either side maps to 0. 50 gives 90 and 44 gives 0.
                if (orientation % 360 != BaseActivity.lastOrientation) {
                    BaseActivity.lastOrientation = orientation % 360;
                    // Fires only when the snapped angle differs from the stored one, not on every
                    // sensor reading.
                    onRotationChanged(BaseActivity.lastOrientation);
                }
            }
        }
    }
}
