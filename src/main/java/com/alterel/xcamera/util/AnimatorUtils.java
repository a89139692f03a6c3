package com.alterel.xcamera.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Starts the property animations the screens use on their panels.
 */
public class AnimatorUtils {

    /**
     * Animates the view's property through the given values over duration ms and starts it; the
     * listener, when not null, hears its start and end.
     */
    public static ObjectAnimator animateTranslation(Animator.AnimatorListener listener, int duration,
                                                    View view, String property, float... values) {
        // The property is found by name on the view, so it needs a matching float setter. With a
        // single value, the animation starts from the current one.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, values);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        // Already running when it is returned, so the caller can only cancel or listen.
        animator.start();
        return animator;
    }
}
