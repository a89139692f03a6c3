package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that places its picture by an image matrix.
 */
public class MatrixImageView extends ImageView {

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX lets setImageMatrix place the picture; the other scale types work out the matrix
        // themselves.
        setScaleType(ScaleType.MATRIX);
    }
}
