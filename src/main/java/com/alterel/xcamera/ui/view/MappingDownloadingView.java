/*
 * An ImageView that spins its background drawable about its own center whenever it is made
 * visible, and stops the spin when it is hidden.
 */
package com.alterel.xcamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.alterel.ezzjxmastercamera.R;

public class MappingDownloadingView extends ImageView {

    public MappingDownloadingView(Context context) {
        super(context);
    }

    public MappingDownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MappingDownloadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void startSpinning() {
        setBackgroundResource(R.drawable.editpage_saving);
        // Pivot at half the view's own width and height; one linear turn per second, repeated
        // Integer.MAX_VALUE times, which in practice never ends.
        RotateAnimation rotateAni = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAni.setInterpolator(new LinearInterpolator());
        rotateAni.setRepeatCount(Integer.MAX_VALUE);
        rotateAni.setDuration(1000);
        rotateAni.setFillAfter(false);
        startAnimation(rotateAni);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each VISIBLE call sets the background again and starts a fresh animation; INVISIBLE and
        // GONE both clear it.
        if (visibility == VISIBLE) {
            startSpinning();
        } else {
            clearAnimation();
        }
    }
}
