/*
 * Shows a name over the picture and then hides it: each showName call sets the text, makes the
 * label visible and starts a fade that waits one second, runs half a second, then hides the view.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Label that shows a filter's name over the picture for a moment, then fades out.
 */
public class FilterNameText extends TextView {

    private static final long SHOW_MS = 1000;
    private static final long FADE_MS = 500;

    public FilterNameText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the name at once, then fades it out. */
    public void showName(String name) {
        // Clearing first drops a fade still running from an earlier name, so a quick second call
        // restarts the hold.
        clearAnimation();
        setText(name);
        setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setStartOffset(SHOW_MS);
        fade.setDuration(FADE_MS);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade does not keep its end alpha, so without GONE the label would reappear
                // when it finishes.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(fade);
    }
}
