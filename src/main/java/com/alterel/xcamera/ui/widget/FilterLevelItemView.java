/*
 * A tile for one filter level, built from an inflated layout with a background, an icon and a
 * label. The caller sets the text and image, then switches between setNormalStyle and
 * setSelectedStyle. Those two read the view's own id as the level number, so the id must be set to
 * 0 through 3 before either is called. The static helpers map a level to its display name and to
 * its normal or selected icon drawable.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;

public class FilterLevelItemView extends LinearLayout {

    private TextView background;
    private ImageView icon;
    private TextView label;

    public FilterLevelItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * The layout is inflated into this view itself, so the lookups below find its children; the
     * background starts in the unselected look.
     */
    private void initView() {
        inflate(getContext(), R.layout.mking_item_layout, this);
        background = findViewById(R.id.mking_item_bg);
        icon = findViewById(R.id.mking_item_imv);
        label = findViewById(R.id.mking_item_text);

        background.setBackgroundResource(R.drawable.mainpage_mking_item_bg);
    }

    public void setText(String text){

        label.setText(text);
        label.setTextColor(getResources().getColor(R.color.white_translucence));
    }

    public void setImg(int resId) {

        icon.setImageResource(resId);
    }

    public void setSelectedStyle(){

        label.setTextColor(Color.rgb(75,207,144));
        // getId() stands for the level: an id of 2 picks the level-2 selected icon, and an id
        // outside 0 to 3 gets the normal level-0 icon even here.
        icon.setImageResource(getLevelIconRes(getId(), true));
        background.setBackgroundResource(R.drawable.mainpage_mking_item_bg_selected);
    }

    public void setNormalStyle(){


        label.setTextColor(getResources().getColor(R.color.white_translucence));
        icon.setImageResource(getLevelIconRes(getId(), false));
        background.setBackgroundResource(R.drawable.mainpage_mking_item_bg);
    }

    /**
     * Returns null for any level other than 0 to 3.
     */
    public static String getLevelName(int level){

        String name = null;

        switch (level){

            case 0:
                name = "原图";
                break;
            case 1:
                name = "1级";
                break;
            case 2:
                name = "2级";
                break;
            case 3:
                name = "3级";
                break;
        }

        return name;
    }

    /**
     * Levels outside 0 to 3 keep the unselected level-0 icon whatever isSelected says.
     */
    public static int getLevelIconRes(int level, boolean isSelected){

        int res = R.drawable.mainpage_ban_normal;

        switch(level){

            case 0:
                res = isSelected ? R.drawable.mainpage_ban_selected : R.drawable.mainpage_ban_normal;
                break;
            case 1:
                res = isSelected ? R.drawable.mainpage_mking_l1_selected : R.drawable.mainpage_mking_l1_normal;
                break;
            case 2:
                res = isSelected ? R.drawable.mainpage_mking_l2_selected : R.drawable.mainpage_mking_l2_normal;
                break;
            case 3:
                res = isSelected ? R.drawable.mainpage_mking_l3_selected : R.drawable.mainpage_mking_l3_normal;
                break;
        }

        return res;
    }

}
