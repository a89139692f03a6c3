package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

/**
 * Grid that measures to the full height of its content, for use inside scrolling parents.
 */
public class ExpandedGridView extends GridView {

    public ExpandedGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height far beyond any screen, with AT_MOST, so every row is measured and none scroll.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
