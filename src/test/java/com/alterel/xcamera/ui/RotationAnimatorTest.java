package com.alterel.xcamera.ui;

import static com.alterel.xcamera.ui.ViewTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.MatrixStack;

@RunWith(RobolectricTestRunner.class)
public class RotationAnimatorTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an idle animator and no
     * events.
     */
    private final RotationAnimator animator = new RotationAnimator();
    private final List<String> events = new ArrayList<>();

    /** A turn to a rotation, for a 4:3 frame; its listener records its end. */
    private RotationAnimator.RotationTarget target(int start, int end) {
        RotationAnimator.RotationTarget target = new RotationAnimator.RotationTarget();
        target.startRotation = start;
        target.endRotation = end;
        // A 4:3 frame, so the scale at the end of a turn can be told from the angle.
        target.widthScale = 4;
        target.heightScale = 3;
        target.listener = new RotationAnimator.AnimationListener() {
            public void onAnimationStart2() {
            }

            public void onAnimationEnd2() {
                // Records the start rotation, so the order in which queued turns end is visible.
                events.add("end " + start);
            }
        };
        return target;
    }

    /** The final transform's first column: cos and sin of the angle, times the scale. */
    private float[] column() {
        MatrixStack matrix = new MatrixStack();
        animator.applyFinalTransform(matrix);
        float[] m = matrix.getMvpMatrix();
        return new float[] {m[0], m[1]};
    }

    @Test
    public void turnsTheShortWayToTheNewRatioThenRunsTheQueuedTurn() {
        animator.start(target(270, 0));
        // Started while the first turn runs, so it waits for it instead of replacing it.
        animator.start(target(90, 0));
        column(); // a frame drawn mid-turn keeps the queued turn
        // 550 ms is enough for the first turn only; the queued one is still pending.
        idle(550);
        assertEquals(List.of("end 270"), events);
        // From 0 to 270 the short way is -90, and the frame's ratio goes from 1 to 4:3.
        float[] done = column();
        assertEquals(0f, done[0], 1e-4f);
        // sin(-90°) = -1 times the 4:3 scale gives -4/3; cos(-90°) = 0 gives the first entry.
        assertEquals(-4 / 3f, done[1], 1e-4f);
        assertFalse(animator.isAnimating());

        // The queued turn from 270 to 90 is half a turn: it ends at the scale it started from.
        idle(600);
        assertEquals(List.of("end 270", "end 90"), events);
        done = column();
        assertEquals(-1f, done[0], 1e-4f);
        assertEquals(0f, done[1], 1e-4f);

        // The same turn as the one just finished records no further end within 600 ms.
        animator.start(target(90, 0));
        idle(600);
        assertEquals(2, events.size());
    }
}
