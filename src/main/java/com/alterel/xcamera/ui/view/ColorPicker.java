/*
 * Vertical color strip with ten fixed swatches. Dragging along the strip moves an indicator and an
 * enlarged preview, and the swatch is chosen by which 14 dp band the preview's new position falls
 * into. The choice is kept as a hex string, reported through ColorSelectCallback on each move that
 * lands in a band, and used to tint both the preview and the indicator image. setSelectedColor
 * runs the mapping the other way, placing the preview for a given hex string. Only the constructor
 * that takes attributes inflates the layout and looks up the child views the other methods use.
 */
package com.alterel.xcamera.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.util.DimenUtils;

public class ColorPicker extends RelativeLayout {

    private View indicatorView;
    private View biggerView;
    private ImageView indicatorImage;
    private GradientDrawable indicatorBackground;
    private GradientDrawable biggerBackground;
    private float smallOffset;
    private float largeOffset;
    /**
     * This holds the hex string of the current swatch and starts as the tenth swatch's value.
     */
    private String selectedColor = "#FFFFFF";

    private ColorSelectCallback selectCallback;

    public interface ColorSelectCallback {

        public void onColorSelected(String color);

    }

    public void setColorSelectCallback(ColorSelectCallback callback) {
        selectCallback = callback;
    }

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_color_picker, this, true);
        initViews();
        biggerView.setVisibility(VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        indicatorImage = findViewById(R.id.et_decorate_color_indicator_iv);
        // The indicator image and preview backgrounds must be GradientDrawable in the layout, or
        // these casts throw ClassCastException.
        indicatorBackground = (GradientDrawable) indicatorImage.getBackground();
        indicatorBackground.setColor(getResources().getColor(R.color.white));
        indicatorView = findViewById(R.id.color_picker_indicator);
        biggerView = findViewById(R.id.color_picker_bigger_view);
        biggerBackground = (GradientDrawable) biggerView.getBackground();
        findViewById(R.id.color_picker_line).setOnTouchListener(new IndicatorTouchListener());
        smallOffset = DimenUtils.dpToPx(getContext(), 4.5f);
        largeOffset = DimenUtils.dpToPx(177.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    class IndicatorTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                indicatorView.setVisibility(VISIBLE);
                biggerView.setVisibility(VISIBLE);

            }

            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // The slot is the touch y divided by the 14 dp swatch pitch, kept as a float. Only
                // values from 0 to 9 move the indicator, so a drag past either end leaves it where
                // it was.
                float colorSlot = motionEvent.getY() / DimenUtils.dpToPx(14.0f);
                if (colorSlot <= 9 && colorSlot >= 0) {
                    if (colorSlot == 0f) {
                        indicatorView.setY(DimenUtils.dpToPx(21.0f));
                    } else {
                        // Both branches place the indicator at about 21 dp plus 14 dp per slot (30
                        // + 7 - 16 = 21), so its path is continuous.
                        indicatorView.setY(DimenUtils.dpToPx(30.0f) + DimenUtils.dpToPx(14.0f) * colorSlot + DimenUtils.dpToPx(7.0f) - DimenUtils.dpToPx(16.0f));
                    }

                    // The preview sits 16 dp above the indicator, which puts it at about 5 dp plus
                    // 14 dp per slot.
                    biggerView.setY(indicatorView.getY() - DimenUtils.dpToPx(16.0f));
                    indicatorBackground = (GradientDrawable) indicatorImage.getBackground();
                }

                String hexColor = null;

                // The band is recomputed from the preview's position and comes out at about the
                // slot plus 0.54. For example, a touch at 30 dp gives slot 2.14, places the
                // preview at 35 dp, and gives a band of (35 + 2.5) / 14 ≈ 2.68, which selects the
                // third swatch. When the touch is off the strip, the unchanged preview position is
                // read again, so the last swatch is reported again.
                float colorBand = (biggerView.getY() + DimenUtils.dpToPx(2.5f)) / DimenUtils.dpToPx(14.0f);
                if (colorBand > 0 && colorBand <= 1) {
                    hexColor = "#000000";
                    biggerBackground.setColor(Color.parseColor("#000000"));
                    indicatorBackground.setColor(Color.parseColor("#000000"));
                } else if (colorBand > 1 && colorBand <= 2) {
                    hexColor = "#70C8D2";
                    biggerBackground.setColor(Color.parseColor("#70C8D2"));
                    indicatorBackground.setColor(Color.parseColor("#70C8D2"));
                } else if (colorBand > 2 && colorBand <= 3) {
                    hexColor = "#0093A2";
                    biggerBackground.setColor(Color.parseColor("#0093A2"));
                    indicatorBackground.setColor(Color.parseColor("#0093A2"));
                } else if (colorBand > 3 && colorBand <= 4) {
                    hexColor = "#FED770";
                    biggerBackground.setColor(Color.parseColor("#FED770"));
                    indicatorBackground.setColor(Color.parseColor("#FED770"));
                } else if (colorBand > 4 && colorBand <= 5) {
                    hexColor = "#FA7237";
                    biggerBackground.setColor(Color.parseColor("#FA7237"));
                    indicatorBackground.setColor(Color.parseColor("#FA7237"));
                } else if (colorBand > 5 && colorBand <= 6) {
                    hexColor = "#F25F4B";
                    biggerBackground.setColor(Color.parseColor("#F25F4B"));
                    indicatorBackground.setColor(Color.parseColor("#F25F4B"));
                } else if (colorBand > 6 && colorBand <= 7) {
                    hexColor = "#BA8E83";
                    biggerBackground.setColor(Color.parseColor("#BA8E83"));
                    indicatorBackground.setColor(Color.parseColor("#BA8E83"));
                } else if (colorBand > 7 && colorBand <= 8) {
                    hexColor = "#7EB65D";
                    biggerBackground.setColor(Color.parseColor("#7EB65D"));
                    indicatorBackground.setColor(Color.parseColor("#7EB65D"));
                } else if (colorBand > 8 && colorBand <= 9) {
                    hexColor = "#CCACB9";
                    biggerBackground.setColor(Color.parseColor("#CCACB9"));
                    indicatorBackground.setColor(Color.parseColor("#CCACB9"));
                } else if (colorBand > 9 && colorBand <= 10) {
                    hexColor = "#FFFFFF";
                    biggerBackground.setColor(Color.parseColor("#FFFFFF"));
                    indicatorBackground.setColor(Color.parseColor("#FFFFFF"));
                }

                // A band outside 0 to 10 leaves hexColor null, so neither the stored color nor the
                // callback changes.
                if (hexColor != null) {
                    selectedColor = hexColor;
                }

                // The callback fires on every qualifying move, even when the swatch has not
                // changed since the previous one.
                if (selectCallback != null && hexColor != null) {
                    selectCallback.onColorSelected(hexColor);
                }

            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Only the indicator hides on release; the preview stays visible with the last
                // color.
                indicatorView.setVisibility(GONE);

            }
            return true;
        }
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(String color) {

        selectedColor = color;

        // A string that matches no swatch falls through to slot 0 and is still applied as a color.
        // Color.parseColor throws IllegalArgumentException if the string is not a valid color.
        int colorSlot = 0;
        if (selectedColor.equals("#000000")) {
            colorSlot = 0;
        }
        if (selectedColor.equals("#70C8D2")) {
            colorSlot = 1;
        }
        if (selectedColor.equals("#0093A2")) {
            colorSlot = 2;
        }
        if (selectedColor.equals("#FED770")) {
            colorSlot = 3;
        }
        if (selectedColor.equals("#FA7237")) {
            colorSlot = 4;
        }
        if (selectedColor.equals("#F25F4B")) {
            colorSlot = 5;
        }
        if (selectedColor.equals("#BA8E83")) {
            colorSlot = 6;
        }
        if (selectedColor.equals("#7EB65D")) {
            colorSlot = 7;
        }
        if (selectedColor.equals("#CCACB9")) {
            colorSlot = 8;
        }
        if (selectedColor.equals("#FFFFFF")) {
            colorSlot = 9;
        }
        // Only the preview is positioned here; the indicator's position is left as it was.
        biggerView.setVisibility(VISIBLE);
        // The end slots get an extra 4.5 dp. Positions agree with the move handler: slot 3 puts
        // the preview at 42 dp, giving a band of (42 + 2.5) / 14 ≈ 3.18, which maps back to the
        // same fourth swatch. Slot 0 gives a band of 0.5, and slot 9 gives (126 + 4.5 + 2.5) / 14
        // = 9.5.
        if (colorSlot == 0 || colorSlot == 9) {
            biggerView.setY(DimenUtils.dpToPx(14 * colorSlot) + DimenUtils.dpToPx(4.5f));
        } else {
            biggerView.setY(DimenUtils.dpToPx(14 * colorSlot));
        }
        biggerBackground.setColor(Color.parseColor(selectedColor));
        indicatorBackground.setColor(Color.parseColor(selectedColor));
        invalidate();

    }
}
