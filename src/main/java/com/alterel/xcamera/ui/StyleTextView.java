/*
 * A TextView that swaps its text appearance between two styles through the LightStyleable
 * callback.
 */
package com.alterel.xcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;

public class StyleTextView extends TextView implements LightStyleable{
	public StyleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLightStyle(boolean isLightStyle) {
		// True applies the gray button text style; false applies the regular one.
		if (isLightStyle) {
			this.setTextAppearance(getContext(), R.style.button_text_style_gray);
		} else {
			this.setTextAppearance(getContext(), R.style.button_text_style);
		}
	}

}
