/*
 * Provides an exposure control: a vertical indicator bar on the right and an arrow the user drags
 * up and down along it. arrowY is kept between the bar's top and bottom and snaps to the bar's
 * centre within a 20 dp slop. progress is arrowY's fraction of the bar, and the listener receives
 * its signed distance from the middle. A press scales the arrow in and a release scales it out.
 * Two seconds after the view becomes visible or the finger lifts, a class-wide handler hides the
 * whole view.
 */
package com.alterel.xcamera.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.ezzjxmastercamera.R;

/**
 * 辉度调整控件
 */

public class ExposureView extends RelativeLayout {

    /**
     * A fraction from 0 at the bar's top to 1 at its bottom. 0.5 is the centre.
     */
    private float progress = 0.5f;
    private BrightnessIndicatorView scrollBar;
    private ImageView arrowView;
    private float touchDownY;
    /**
     * Snap distance around the centre in pixels, 20 dp.
     */
    private float touchSlop;
    /**
     * The arrow's vertical position in this view's coordinates. It is recomputed from progress on
     * each measure.
     */
    private int arrowY;
    private int arrowHalfHeight;
    private Drawable arrowDrawable;
    private Drawable glowDrawable;
    private RelativeLayout.LayoutParams arrowLayoutParams;
    private boolean glowing = false;
    private ProgressListener progressListener;

    public interface ProgressListener {
        void onProgressChanged(float percent);
    }

    public ExposureView(Context context) {
        super(context);
        init();
    }

    public ExposureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchSlop = dpToPx(getContext(), 20f);
        // 箭头
        arrowDrawable = getResources().getDrawable(R.drawable.icon_bright_arrow);
        glowDrawable = getResources().getDrawable(R.drawable.icon_bright_arrow_glow);
        // 条形滑动bar
        initScrollBar();
        // 滑动箭头
        initArrow();
    }

    private void initScrollBar(){
        scrollBar = new BrightnessIndicatorView(getContext());
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(dpToPx(getContext(), 34f), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, dpToPx(getContext(), 4f), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(scrollBar, layoutParams);
    }

    private void initArrow(){
        arrowView = new ImageView(getContext());
        arrowView.setVisibility(GONE);
        arrowView.setImageDrawable(arrowDrawable);
        arrowLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(arrowView, arrowLayoutParams);
    }

    /**
     * Rounds to the nearest pixel: 34 dp at density 2.0 gives 68.5, which truncates to 68.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        arrowHalfHeight = (int) (arrowDrawable.getIntrinsicHeight() / 2f);
        // Restores the arrow position from progress. With a top of 100, a bottom of 500 and
        // progress 0.5, arrowY is 300.
        arrowY = scrollBar.getTopY() + (int) ((scrollBar.getBottomY() - scrollBar.getTopY()) * progress);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollBar.setScrollPosition(arrowY);
    }

    /**
     * A single static handler serves every ExposureView and is bound to the looper of the thread
     * that initialises the class. removeMessages(1) therefore clears a pending hide for any
     * instance.
     */
    private static final Handler hideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ExposureView view = (ExposureView) msg.obj;
                    view.setVisibility(GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void scheduleHide() {
        // Removing first keeps only one pending hide, so each call restarts the two-second delay.
        hideHandler.removeMessages(1);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = this;
        hideHandler.sendMessageDelayed(msg, 2000);
    }

    private void animateArrowIn(final boolean doGlow) {
        // The arrow is positioned and its drawable chosen before it scales up from zero.
        updateArrow(doGlow, arrowY);

        arrowView.clearAnimation();
        arrowView.setScaleX(0f);
        arrowView.setScaleY(0f);
        // The pivot is at the right edge and vertical middle, so the arrow grows out from the bar
        // side.
        arrowView.setPivotY(arrowHalfHeight);
        arrowView.setPivotX(arrowDrawable.getIntrinsicWidth());
        arrowView.animate().scaleX(1f).scaleY(1f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        arrowView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    private void updateArrow(boolean doGlow, int arrowY) {
        if (glowing != doGlow) {
            glowing = doGlow;
            // Swaps the drawable only when the glow state changes.
            arrowView.setImageDrawable(doGlow? glowDrawable : arrowDrawable);
        }
        // Translation centres the arrow on arrowY.
        arrowView.setTranslationY(arrowY - arrowHalfHeight);
    }

    private void animateArrowOut() {
        arrowView.clearAnimation();
        arrowView.setPivotY(arrowHalfHeight);
        arrowView.setPivotX(arrowView.getMeasuredWidth());
        arrowView.animate().scaleX(0F).scaleY(0F)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        arrowView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                // Cancels any pending hide so the view stays up while touched.
                hideHandler.removeMessages(1);
                // glow the arrow while it sits at the central position
                scrollBar.setHighlightAndPosition(
                        arrowY == scrollBar.getCenterY(), arrowY);
                animateArrowIn(arrowY == scrollBar.getCenterY());
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the last applied position, because touchDownY is reset
                // whenever the arrow moves.
                float dy = event.getY() - touchDownY;
                boolean shouldRefresh = false;
                int centerY = scrollBar.getCenterY();
                int top = scrollBar.getTopY();
                int bottom = scrollBar.getBottomY();
                // snap to the central position when close to it
                if (Math.abs(arrowY + dy - centerY) < touchSlop) {
                    // Sitting at centre inside the slop leaves touchDownY unchanged, so dy builds
                    // up until the drag leaves the slop. With a 40 px slop and the centre at 300,
                    // a 30 px drag does nothing, and at 40 px the arrow jumps to 340.
                    if (arrowY != centerY) {
                        arrowY = centerY;
                        touchDownY = event.getY();
                        shouldRefresh = true;
                    }
                } else {
                    shouldRefresh = true;
                    arrowY = (int) (arrowY + dy);
                    touchDownY = event.getY();
                }
                if (arrowY > bottom) {
                    // reach the bottom, clamp it
                    arrowY = bottom;
                } else if (arrowY < top) {
                    // reach the top, clamp it
                    arrowY = top;
                }
                // The clamp runs before this, so the bar, arrow and listener only ever see values
                // within the bar.
                if (shouldRefresh) {
                    scrollBar.setHighlightAndPosition(arrowY == scrollBar.getCenterY(), arrowY);
                    updateArrow(arrowY == scrollBar.getCenterY(), arrowY);
                    updateProgress(arrowY);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchDownY = 0;
                scrollBar.setHighlightAndPosition(false, arrowY);
                scheduleHide();
                animateArrowOut();
                break;
        }
        // Consuming every event keeps the whole gesture's MOVE and UP events coming to this view.
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // A view shown this way hides itself after two seconds unless touched.
            scheduleHide();
        }
    }

    private void updateProgress(int arrowY) {
        // With a top of 100 and a bottom of 500, arrowY 200 gives 0.25 and the listener gets
        // +0.25; arrowY 400 gives 0.75 and the listener gets −0.25. The output stays in the range
        // −0.5 to 0.5.
        progress = (float) (arrowY - scrollBar.getTopY()) / (scrollBar.getBottomY() - scrollBar.getTopY());
        if(progressListener != null){
            if(progress > 0.5f){
                progressListener.onProgressChanged(-1f * (progress - 0.5f));
            }else if(progress < 0.5f){
                progressListener.onProgressChanged(0.5f - progress);
            }else {
                progressListener.onProgressChanged(0);
            }
        }
    }
}
