/*
 * Builds one filter entry from an inflated layout: a round image, a label and a separate selection
 * icon, and keeps the FilterRegistry.FilterInfo it stands for. select and deselect switch the
 * label color and show or hide the image border. For a view whose id is 0 they also swap the
 * selection icon's image and background, and showNullIcon replaces the round image with that
 * selection icon.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.ui.widget.circleimage.CircleImageView;

public class FilterItemView extends LinearLayout {
    public CircleImageView iconView;
    public TextView labelView;
    public ImageView selectionIcon;
    private FilterRegistry.FilterInfo filterInfo;

    public FilterItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.filter_item_layout, this);
        iconView = findViewById(R.id.filter_item_icon);
        labelView = findViewById(R.id.filter_item_text);
        selectionIcon = findViewById(R.id.icon_null);
    }

    public void setText(String text) {
        labelView.setText(text);
        // Setting text also resets the label to the unselected color, the same one deselect
        // applies.
        labelView.setTextColor(getResources().getColor(R.color.white_translucence));
    }

    public void setImg(int imgId) {
        iconView.setImageResource(imgId);
        // The border width is fixed at 2.5dp whatever the selection state; select and deselect
        // only show or hide the border.
        iconView.setBorderWidth(DimenUtils.dpToPx(2.5f));
    }

    public void setFilterInfo(FilterRegistry.FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public FilterRegistry.FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void select(){
        labelView.setTextColor(Color.rgb(75, 207, 144));
        iconView.showBorder();
        // Only a view whose id is 0 restyles the selection icon; other views leave it as it is.
        if (this.getId() == 0) {
            selectionIcon.setImageResource(R.drawable.mainpage_ban_selected);
            selectionIcon.setBackground(getResources().getDrawable(R.drawable.mainpage_mking_item_bg_selected));
        }
    }

    public void deselect() {
        labelView.setTextColor(getResources().getColor(R.color.white_translucence));
        iconView.hideBorder();
        // Mirrors select, restoring the normal image and background for the view whose id is 0.
        if (this.getId() == 0) {
            selectionIcon.setImageResource(R.drawable.mainpage_ban_normal);
            selectionIcon.setBackground(getResources().getDrawable(R.drawable.mainpage_mking_item_bg));
        }
    }

    public void showNullIcon() {
        selectionIcon.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }
}
