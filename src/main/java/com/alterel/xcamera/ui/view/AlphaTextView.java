/*
 * Text view with the same press feedback as the image button: half opacity while pressed, a 500 ms
 * guard against a new press, and no click after the finger slides out. It also paints a badge over
 * the text after the normal draw. It has no normal/light drawable switching.
 */
package com.alterel.xcamera.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alterel.xcamera.AttrIds;

@SuppressLint("AppCompatCustomView")
public class AlphaTextView extends TextView implements Badgeable {

    public AlphaTextView(Context context) {
        super(context);
        badgeHelper = new BadgeView(this,context, BadgeView.Position.RightTop);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                AttrIds.Styleable.AlphaBtn);
        a.recycle();

        // The badge is built from the same layout attributes, so it can be configured in XML.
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
                    // A press inside the 500 ms window returns false from DOWN, so this view
                    // receives none of that gesture's later events.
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
                    // Leaving the visible rect restores full opacity and marks the gesture. A
                    // later move back inside does not clear the mark.
                    if (!visibleRect.contains((int) event.getX(), (int) event.getY())){
                        setAlpha(1f);
                        moveOutside = true;
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setAlpha(1f);
                    // A release after a slide-out never reaches onTouchEvent, so no click is
                    // performed.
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
            // Accepted events bypass the view's default dispatch and go directly to TextView's
            // onTouchEvent.
            return super.onTouchEvent(event);
        }
        return false;

    }

    private BadgeView badgeHelper;

    @Override
    protected void onDraw(Canvas canvas) {
        //分发绘制事件到自己绘制角标
        //Explicit onDraw event to the BadgeView
        super.onDraw(canvas);
        // The badge is drawn after the text so it stays on top.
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


}
