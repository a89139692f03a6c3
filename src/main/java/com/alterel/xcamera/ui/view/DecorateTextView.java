package com.alterel.xcamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.ezzjxmastercamera.R;

/**
 * The layer of texts and pasters laid over the picture in the photo editor. A new text opens for
 * typing at once; tapping a text opens it again. While a text is open the layer is expanded;
 * finishing closes it, and a text left empty is taken away.
 */
public class DecorateTextView extends RelativeLayout {

    /** Told when typing starts and ends, and when a text changes. */
    public interface OnStateChangeListener {
        void onEditStart();

        void onEditEnd();

        void onChanged();
    }

    /** Told when a text or paster is added or taken away. */
    public interface Callback {
        void onChanged();
    }

    private OnStateChangeListener stateListener;
    private Callback callback;
    private EditText editing;
    /**
     * Remembers across onPause whether a text was open, so onResume brings the keyboard back only
     * then.
     */
    private boolean editingBeforePause;

    public DecorateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Adds an empty text in the middle and opens it for typing. */
    public void addText() {
        // Only one text is open at a time: the open one closes first, and goes away if empty.
        finishEditing();
        final EditText text = new EditText(getContext());
        text.setHint(R.string.decorate_text_hint);
        text.setTextColor(Color.WHITE);
        text.setHintTextColor(getResources().getColor(R.color.white_translucence));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke is reported here; texts added or taken away go through callback
                // instead.
                if (stateListener != null) {
                    stateListener.onChanged();
                }
            }
        });
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the open text does nothing; a tap on another closes the open one first.
                if (editing != v) {
                    finishEditing();
                    startEditing((EditText) v);
                }
            }
        });
        // The callback hears of the new text before stateListener hears onEditStart.
        addView(text, centered());
        notifyChanged();
        startEditing(text);
    }

    /** Adds a paster picture in the middle; a null picture is left out. */
    public void addPaster(Bitmap paster) {
        if (paster == null) {
            return;
        }
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(paster);
        addView(image, centered());
        notifyChanged();
    }

    /** True while no text is open for typing. */
    public boolean isCollapsed() {
        return editing == null;
    }

    /** Closes the open text, if any; a text left empty is taken away. */
    public void finishEditing() {
        if (editing == null) {
            return;
        }
        EditText text = editing;
        // Cleared before anything else, so isCollapsed is already true when onEditEnd runs.
        editing = null;
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setCursorVisible(false);
        // A closed text takes no focus, so that a tap on it clicks and opens it again.
        text.setFocusable(false);
        keyboard().hideSoftInputFromWindow(text.getWindowToken(), 0);
        // An empty text is taken away and reported before the listener hears onEditEnd.
        if (TextUtils.isEmpty(text.getText())) {
            removeView(text);
            notifyChanged();
        }
        if (stateListener != null) {
            stateListener.onEditEnd();
        }
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }

    public boolean hasText() {
        // A text counts even while open and empty.
        return hasChild(EditText.class);
    }

    public boolean hasPaster() {
        // An EditText is not an ImageView, so only pasters match.
        return hasChild(ImageView.class);
    }

    /** The screen is leaving: the keyboard goes, to come back on resume if a text was open. */
    public void onPause() {
        editingBeforePause = editing != null;
        if (editing != null) {
            keyboard().hideSoftInputFromWindow(editing.getWindowToken(), 0);
        }
    }

    public void onResume() {
        // Both must hold: a text closed while paused gets no keyboard back.
        if (editingBeforePause && editing != null) {
            keyboard().showSoftInput(editing, 0);
        }
        // Cleared, so a later resume without a pause brings nothing back.
        editingBeforePause = false;
    }

    private void startEditing(EditText text) {
        editing = text;
        text.setBackgroundResource(R.drawable.decorate_text_frame);
        text.setCursorVisible(true);
        // Undoes setFocusable(false) from finishEditing; without it requestFocus fails on a
        // reopened text.
        text.setFocusableInTouchMode(true);
        text.requestFocus();
        keyboard().showSoftInput(text, 0);
        if (stateListener != null) {
            stateListener.onEditStart();
        }
    }

    private boolean hasChild(Class<?> type) {
        for (int i = 0; i < getChildCount(); i++) {
            if (type.isInstance(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private void notifyChanged() {
        if (callback != null) {
            callback.onChanged();
        }
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static LayoutParams centered() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        return params;
    }
}
