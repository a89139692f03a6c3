/*
 * A tile for one special effect: a round image above its name. The name is green when the tile is
 * selected and half-transparent white otherwise.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.widget.circleimage.CircleImageView;

public class SpecialEffectItemView extends LinearLayout {

    private CircleImageView icon;
    private TextView nameView;

    public SpecialEffectItemView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.special_effect_item_layout, this);
        icon = findViewById(R.id.pic_emoji_special_effect_item_iv);
        nameView = findViewById(R.id.pic_emoji_special_effect_item_tv);
    }

    public void setName(String name){
        nameView.setText(name);
    }

    public void setImage(int res){
        icon.setImageResource(res);
    }

    /**
     * The super call keeps the view's normal selected state, and the override adds only the name
     * colour. Selection must therefore go through setSelected for the text to change.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            nameView.setTextColor(getContext().getResources().getColor(R.color.text_green));
        }else {
            nameView.setTextColor(getContext().getResources().getColor(R.color.half_alpha_white));
        }
    }
}
