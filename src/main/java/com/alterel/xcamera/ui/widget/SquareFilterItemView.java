/*
 * Same filter entry as FilterItemView, but inflated from a large square layout with a square
 * bordered image and no selection icon. select and deselect only change the label color and show
 * or hide the image border.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.util.DimenUtils;

public class SquareFilterItemView extends LinearLayout {
    public SquareBorderImageView iconView;
    public TextView labelView;
    private FilterRegistry.FilterInfo filterInfo;

    public SquareFilterItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.filter_item_large_square_layout, this);
        iconView = findViewById(R.id.square_filter_item_icon);
        labelView = findViewById(R.id.square_filter_item_text);
    }

    public void setText(String text) {
        labelView.setText(text);
        // Setting text also resets the label to the unselected color that deselect applies.
        labelView.setTextColor(getResources().getColor(R.color.white_translucence));
    }

    public void setImg(int imgId) {
        iconView.setImageResource(imgId);
        // The border width is fixed at 2.5dp whatever the selection state; select and deselect
        // only toggle the border.
        iconView.setBorderWidth(DimenUtils.dpToPx(2.5f));
    }

    public void setFilterInfo(FilterRegistry.FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public FilterRegistry.FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void select(){
        // Selection is shown only by the label color and the border, with no id-based special
        // case.
        labelView.setTextColor(Color.rgb(75, 207, 144));
        iconView.showBorder();
    }

    public void deselect() {
        labelView.setTextColor(getResources().getColor(R.color.white_translucence));
        iconView.hideBorder();
    }
}
