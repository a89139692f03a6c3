/*
 * A list tile for a music choice. It shows either a round avatar image or, for the "none" entry, a
 * plain icon on a tile background. The caller marks the none entry with setIsNull, then calls
 * refreshSelected or refreshNormal. Those colour the title and then either swap the none icon and
 * its background or show or hide the avatar's border.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.ui.widget.circleimage.CircleImageView;

public class MusicItemView extends RelativeLayout {

    private CircleImageView avatar;
    private ImageView nullIcon;
    private TextView title;
    /**
     * True for the tile that stands for no music; refreshSelected and refreshNormal branch on it.
     */
    private boolean isNull = false;

    public MusicItemView(Context context) {
        super(context);
        initView();
    }

    private void initView(){

        inflate(getContext(), R.layout.music_item_layout, this);
        avatar = findViewById(R.id.filter_item_icon);
        title = findViewById(R.id.filter_item_text);
        nullIcon = findViewById(R.id.icon_null);
    }

    public void  setIsNull(boolean isNull) {
        this.isNull = isNull;
    }

    public boolean getNull() {
        return this.isNull;
    }

    public void setText(String text){
        title.setText(text);
        title.setTextColor(getResources().getColor(R.color.white_translucence));
    }

    /**
     * The border width is set here, and showBorder and hideBorder in the refresh methods switch
     * the border on and off.
     */
    public void setImg(int resId) {

        avatar.setImageResource(resId);
        avatar.setBorderWidth(DimenUtils.dpToPx(2.5f));
    }

    /**
     * Hides the avatar and shows the none icon in its selected look. refreshSelected calls it only
     * when isNull is set.
     */
    public void setSelectedState(){

        nullIcon.setVisibility(VISIBLE);
        avatar.setVisibility(GONE);
        nullIcon.setImageResource(R.drawable.mainpage_ban_selected);
        nullIcon.setBackground(getResources().getDrawable(R.drawable.mainpage_mking_item_bg_selected));
        title.setTextColor(getResources().getColor(R.color.text_green));
    }

    public void setNormalState(){

        nullIcon.setVisibility(VISIBLE);
        avatar.setVisibility(GONE);
        nullIcon.setImageResource(R.drawable.mainpage_ban_normal);
        nullIcon.setBackground(getResources().getDrawable(R.drawable.mainpage_mking_item_bg));
        title.setTextColor(getResources().getColor(R.color.white_translucence));
    }

    public void refreshSelected(){

        title.setTextColor(getResources().getColor(R.color.text_green));
        if(this.getNull()){ setSelectedState(); }else{ avatar.showBorder();}
    }

    public void refreshNormal(){

        title.setTextColor(getResources().getColor(R.color.white_translucence));
        if(this.getNull()){ setNormalState(); }else{ avatar.hideBorder();}
    }

}
