package com.alterel.xcamera.ui.widget.circleimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView base of the bordered square thumbnail (SquareBorderImageView), which draws its
 * image and border itself.
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView2 extends ImageView {

    /**
     * There is no (Context, AttributeSet) constructor here. Inflating from XML needs one, so a
     * subclass has to declare it.
     */
    public CircleImageView2(Context context) {
        super(context);
    }

    public CircleImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
