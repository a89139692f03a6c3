/*
 * Implements an EditText that draws an outlined copy of its own text behind itself. A separate
 * TextView using the same font and a black stroke paint is never added to a parent; this view
 * measures it, lays it out and draws it just before its own text pass. Calls to setText and
 * setTextSize clear the outlineSynced flag, and onDraw then copies the current size and text into
 * the outline before drawing. Input is limited to 19 characters and to two visual lines by
 * MaxLinesFilter, which wraps lines using the widest width recorded in onMeasure.
 */
package com.alterel.xcamera.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.util.DimenUtils;

@SuppressLint("AppCompatCustomView")
public class EmotionSubtitleEditText extends EditText {
    /**
     * Used as the default for strokeWidth.
     */
    public static final int defaultStrokeWidth = DimenUtils.dpToPx(1f);
    /**
     * Only grows. MaxLinesFilter reads it, minus horizontal padding, as the line width.
     */
    private int measuredWidth;
    private boolean showStroke = true;
    private float strokeWidth = defaultStrokeWidth;
    private int strokeColor = Color.WHITE;
    /**
     * Holds the outline copy, which uses stroke-style paint; this view draws it onto its own
     * canvas in onDraw.
     */
    private TextView strokeTextView = null;

    public EmotionSubtitleEditText(Context context) {
        super(context);
        strokeTextView = new TextView(context);
        setupFont(context, null);
    }

    public EmotionSubtitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeTextView = new TextView(context);
        setupFont(context, attrs);
    }

    public EmotionSubtitleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeTextView = new TextView(context);
        setupFont(context, attrs);
    }

    private void setupFont(Context context, AttributeSet attributeSet) {
        Typeface face=Typeface.createFromAsset(getContext().getAssets(), "fonts/EMOTION_FONT.TTF");
        setTypeface(face);
        // Both views get the same filters so their text stays identical.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(19), new MaxLinesFilter()});
        // strokeText
        strokeTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19), new MaxLinesFilter()});
        strokeTextView.setTypeface(face);
        TextPaint strokePaint = strokeTextView.getPaint();
        strokePaint.setStrokeWidth(DimenUtils.dpToPx(1.5F));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeTextView.setTextColor(getResources().getColor(R.color.black));
        // The gravity is copied once here, so later gravity changes on this view do not reach the
        // outline.
        strokeTextView.setGravity(getGravity());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        if (width > measuredWidth) {
            measuredWidth = width;
        }

        // Copies the text into the outline when it differs by equals, and repaints, before
        // measuring the outline with the same specs.
        CharSequence text = strokeTextView.getText();
        if (text == null || !text.equals(getText())) {
            strokeTextView.setText(getText());
            postInvalidate();
        }
        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeTextView.layout(left, top, right, bottom);
    }

    private boolean outlineSynced = false;

    /**
     * Passing true tells onDraw that the outline already matches; false forces a copy on the next
     * draw.
     */
    public void setHasSetSize(boolean outlineSynced) {
        this.outlineSynced = outlineSynced;
    }

    /**
     * outlineSynced false means the outline must copy the current size and text before drawing.
     * The size is divided by scaled density because TextView.setTextSize takes sp.
     */
    protected void onDraw(Canvas canvas) {
        if (!outlineSynced) {
            strokeTextView.setTextSize(getTextSize() / DimenUtils.getScaledDensity());
            strokeTextView.postInvalidate();
            strokeTextView.setText(getText());
            outlineSynced = true;
        }
        strokeTextView.draw(canvas);
        // The outline is drawn first so the fill pass paints over its inner half and only the edge
        // shows.
        super.onDraw(canvas);
    }

    public void setTextSize(float size) {
        outlineSynced = false;
        // Gives the outline the size from before super.setTextSize runs. Because outlineSynced is
        // now false, onDraw later replaces it with the new size converted to sp.
        strokeTextView.setTextSize(getTextSize());
        strokeTextView.postInvalidate();
        super.setTextSize(size);
        applyStrokeStyle();
    }

    public void setText(CharSequence charSequence, BufferType bufferType) {
        outlineSynced = false;
        super.setText(charSequence, bufferType);
    }

    /**
     * With the flag set, this view's own paint gets the stroke width but stays FILL and takes
     * strokeColor as its text colour. Without it, the width is reset to zero.
     */
    private void applyStrokeStyle() {
        if (showStroke) {
            TextPaint textPaint = getPaint();
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setStyle(Paint.Style.FILL);
            this.setTextColor(strokeColor);
        } else {
            TextPaint textPaint = getPaint();
            textPaint.setStrokeWidth(0.0f);
            textPaint.setStyle(Paint.Style.FILL);
        }
        this.postInvalidate();
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeTextView.setLayoutParams(params);
    }

    public void setShowStrokeFlag(boolean show) {
        this.showStroke = show;
        applyStrokeStyle();
    }

    public float getTextStrokeWidth() {
        return this.strokeWidth;
    }

    public void setTextStrokeWidth(float width) {
        this.strokeWidth = width;
        applyStrokeStyle();
    }

    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Changes only the outline view's colour. The strokeColor field that applyStrokeStyle uses
     * keeps its value.
     */
    public void setStrokeColor(int strokeColor) {
        strokeTextView.setTextColor(strokeColor);
    }

    /**
     * Inner class so it can read measuredWidth and the host's paint and padding.
     */
    class MaxLinesFilter implements InputFilter {

        private int maxLines = 2;

        public MaxLinesFilter(int maxLines) {
            this.maxLines = maxLines;
        }

        public MaxLinesFilter() {
            this(2);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String destText = dest.toString();
            String resultingTxt = destText.substring(0, dstart) + source.subSequence(start, end) +
                    dest.subSequence(dend, destText.length());
            int availableWidth = measuredWidth - EmotionSubtitleEditText.this.getPaddingLeft()
                    - EmotionSubtitleEditText.this.getPaddingRight();
            int line = 1;
            int lineStart = 0;

            for (int i = 0; i < resultingTxt.length(); ++i) {
                if ('\n' == resultingTxt.charAt(i)) {
                    if (line + 1 > this.maxLines) {
                        // When the overflow falls inside the inserted range, only the part before
                        // it is kept; when it falls before the insertion point, the whole
                        // insertion is rejected; so it is when it falls after the inserted range.
                        if (i > dstart) {
                            if (i - dstart >= end - start) {
                                return "";
                            }
                            return source.subSequence(start, i - dstart);
                        }
                        return "";
                    }

                    ++line;
                    // The next line is measured from the breaking character itself.
                    lineStart = i;
                } else if (availableWidth > 0) {
                    if (availableWidth < EmotionSubtitleEditText.this.getPaint().measureText(resultingTxt, lineStart, i + 1)) {
                        if (line + 1 > this.maxLines) {
                            if (i > dstart) {
                                if (i - dstart >= end - start) {
                                    return "";
                                }

                                return source.subSequence(start, i - dstart);
                            }
                            return "";
                        }

                        ++line;
                        lineStart = i;
                    }
                }
            }

            // The edit fits within maxLines, so it is accepted unchanged.
            return source;
        }
    }

}
