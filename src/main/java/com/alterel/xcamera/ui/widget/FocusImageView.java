/*
 * Shows a focus marker centred on a tapped point for about a second. Three image resource ids must
 * be set, from XML or the setters, before showFocus is called. Only the first of them is displayed
 * here. showFocus clears pending callbacks, then posts the positioning step and a nested
 * one-second hide through the same handler.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AttrIds;

/**
 * 点击相机场景时的对焦View
 */

public class FocusImageView extends ImageView {

    /**
     * −1 marks an unset resource. Both the XML constructor and showFocus reject it.
     */
    private int focusImageRes = -1;
    private int focusSucceedRes = -1;
    private int focusFailedRes = -1;
    // 聚焦动画
    private Animation focusShowAnimation;
    // 用来做定时延迟
    private Handler handler;

    public FocusImageView(Context context) {
        super(context);
        // This constructor leaves all ids at −1, so showFocus throws until the setters are called.
        setVisibility(View.GONE);
        focusShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.focusview_show);
        handler = new Handler();
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        focusShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.focusview_show);
        handler = new Handler();
        TypedArray a = context.obtainStyledAttributes(attrs,
                AttrIds.Styleable.FocusImageView);
        focusImageRes = a.getResourceId(0, -1);
        focusSucceedRes = a.getResourceId(1, -1);
        focusFailedRes = a.getResourceId(2, -1);
        a.recycle();
        // The XML constructor fails at once unless all three attributes are present.
        if(focusImageRes == -1 || focusSucceedRes == -1 || focusFailedRes == -1){
            throw new RuntimeException("mFocusImg,mFocusSucceedImg,mFocusFailedImg is null");
        }
    }

    public void showFocus(final Point point) {
        if(focusImageRes == -1 || focusSucceedRes == -1 || focusFailedRes == -1){
            throw new RuntimeException("focus image is null");
        }
        // INVISIBLE keeps the view in layout so it has a measured size when the posted runnable
        // centres it.
        setVisibility(View.INVISIBLE);
        setImageResource(focusImageRes);

        // Every pending callback is removed, so repeated taps cancel an earlier hide.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // center the focus view on the touched point
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
                layout.topMargin = point.y - getMeasuredHeight() / 2;
                layout.leftMargin = point.x - getMeasuredWidth() / 2;
                setLayoutParams(layout);
                setVisibility(View.VISIBLE);
                startAnimation(focusShowAnimation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This hide runs 1000 ms after the marker appears, unless another
                        // showFocus call removes it first.
                        setVisibility(View.GONE);
                    }
                },1000);
            }
        },0);
    }

    public void setFocusImg(int focusImageRes){
        this.focusImageRes = focusImageRes;
    }

    public void setFocusSucceedImg(int succeedRes){
        this.focusSucceedRes = succeedRes;
    }

    public void setFocusFailedImg(int failedRes){
        this.focusFailedRes = failedRes;
    }

}
