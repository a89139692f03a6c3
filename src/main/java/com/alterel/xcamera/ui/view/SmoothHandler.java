package com.alterel.xcamera.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Moves a PercentTarget toward an aim on the main thread, one small step per frame; a percent set
 * on the target from outside stops the movement there.
 */
public class SmoothHandler extends Handler {

    private static final int MSG_STEP = 1;
    private static final float STEP = 0.01f;
    private static final long FRAME_MS = 16;

    private final WeakReference<PercentTarget> targetRef;
    private float aim;
    private boolean stepping;

    public SmoothHandler(WeakReference<PercentTarget> targetRef) {
        // On the main looper, every step and its setPercent run on the UI thread, whichever thread
        // calls smoothTo.
        super(Looper.getMainLooper());
        this.targetRef = targetRef;
    }

    /** Starts moving from the target's current percent toward the given one (clamped to 0..1). */
    public void smoothTo(float percent) {
        aim = Math.max(0f, Math.min(1f, percent));
        // A pending step is dropped so two movements never run at once. The new one starts without
        // delay.
        removeMessages(MSG_STEP);
        sendEmptyMessage(MSG_STEP);
    }

    /** Called by the target on every set; a set that is not one of the steps cancels them. */
    public void syncPercent(float percent) {
        // stepping is true only while handleMessage sets the target, so the handler's own step is
        // not taken for an outside set.
        if (!stepping) {
            removeMessages(MSG_STEP);
            aim = percent;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        PercentTarget target = targetRef.get();
        // The target is held weakly. Once it has been collected, the movement just stops.
        if (target == null) {
            return;
        }
        float current = target.getPercent();
        // From 0.50 toward 0.535 the steps are 0.51, 0.52, 0.53, then 0.535. The min or max keeps
        // the last step from passing the aim.
        float next = current < aim ? Math.min(aim, current + STEP) : Math.max(aim, current - STEP);
        stepping = true;
        target.setPercent(next);
        stepping = false;
        // The exact compare holds because the last step is clamped to aim itself.
        if (next != aim) {
            sendEmptyMessageDelayed(MSG_STEP, FRAME_MS);
        }
    }
}
