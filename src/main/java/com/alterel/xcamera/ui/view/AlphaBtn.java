/*
 * Image button that fades to half opacity while pressed, refuses a press that starts within 500 ms
 * of the last accepted one, and holds back the click when the finger slides out of its visible
 * area. A badge is painted over the image after the normal draw. It can switch between a normal
 * and a light drawable: the constructor, setLightStyle and setDrawables each end by calling
 * applyStyle, which picks the drawable for the current mode.
 */
package com.alterel.xcamera.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alterel.xcamera.AttrIds;
import com.alterel.xcamera.ui.LightStyleable;

@SuppressLint("AppCompatCustomView")
public class AlphaBtn extends ImageView implements LightStyleable, Badgeable {


    public AlphaBtn(Context context) {
        super(context);
        badgeHelper = new BadgeView(this,context, BadgeView.Position.RightTop);
    }

    public AlphaBtn(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                AttrIds.Styleable.AlphaBtn );

        // Index 1 of the styled attributes gives the light drawable and index 2 the style mode,
        // which defaults to 0 (normal) when the attribute is absent.
        lightDrawable = a.getDrawable(1);
        styleMode = a.getInt(2,0);
        a.recycle();

        // The normal drawable is whatever ImageView already loaded from the layout. It has to be
        // captured after super and before applyStyle can replace the image. In the context-only
        // constructor it stays null until setDrawables is called.
        normalDrawable = this.getDrawable();

        applyStyle();

        badgeHelper = new BadgeView(this,context,attrs, BadgeView.Position.RightTop);
    }



    boolean moveOutside = false;
    Rect visibleRect = new Rect();
    private long lastClickTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (isEnabled()) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Example: if a press was accepted at 1000 ms, a press at 1300 ms is refused
                    // (300 < 500). Because DOWN then returns false, the rest of that gesture does
                    // not reach this view. A press at 1600 ms is accepted.
                    if (System.currentTimeMillis() - lastClickTime >= 500) {
                        lastClickTime = System.currentTimeMillis();
                        moveOutside = false;
                        setAlpha(0.5f);

                    } else {
                        return false; // 忽略500毫秒内的重复点击
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    getLocalVisibleRect(visibleRect);
                    // Once the finger has left the visible rect, moveOutside stays set until the
                    // next accepted press, even if the finger moves back in.
                    if (!visibleRect.contains((int) event.getX(), (int) event.getY())){
                        setAlpha(1f);
                        moveOutside = true;
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setAlpha(1f);
                    // Returning false keeps this release away from onTouchEvent, so no click fires
                    // after a slide-out.
                    if (moveOutside) {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(1f);
                    break;
                default:
                    break;
            }
            // Events that pass these checks go straight to ImageView's own onTouchEvent, which
            // tracks the pressed state and performs the click on release.
            return super.onTouchEvent(event);
        }
        return false;

    }

    private BadgeView badgeHelper;

    /**
     * 展示未读标记
     * Show BadgeView
     */
    public void showBadge() {
        badgeHelper.show();
    }

    /**
     * 隐藏未读消息
     * Hide BadgeView
     */
    public void hideBadge() {
        badgeHelper.hide();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //分发绘制事件到自己绘制角标
        //Explicit onDraw event to the BadgeView
        super.onDraw(canvas);
        // The badge is drawn after super so it sits on top of the image.
        badgeHelper.draw(canvas);

    }


    /**
     * 获取BadgeView的代理类,便于使用者自定义属性
     * BadgeView's proxy class ,make user can custom more property
     *
     * @return BadgeViewHelper
     */
    public BadgeView getBadgeViewHelper() {
        return badgeHelper;
    }

    // 0 = normal style, 1 = light style
    private int styleMode;

    private Drawable normalDrawable;
    private Drawable lightDrawable;

    public void applyStyle() {
        // Any other mode, or a null drawable for the chosen mode, leaves the current image
        // unchanged.
        if (styleMode == 0 &&
                normalDrawable != null) {
            this.setImageDrawable(normalDrawable);

        } else if (styleMode == 1 &&
                lightDrawable != null) {

            this.setImageDrawable(lightDrawable);
        }
    }

    @Override
    public void setLightStyle(boolean isLightStyle) {

        if (isLightStyle) {
            styleMode =1;
        } else {
            styleMode =0;
        }

        applyStyle();
    }

    public void setDrawables(Drawable normal, Drawable light) {

        normalDrawable =normal;
        lightDrawable = light;

        applyStyle();

    }
}
