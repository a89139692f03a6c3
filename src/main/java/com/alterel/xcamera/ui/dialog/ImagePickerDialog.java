/*
 * A bottom dialog that lists share targets, each shown as its icon above its name. onCreate builds
 * the title and the target row from fromType and items, and a dialog runs it only on its first
 * show. The setters therefore need calling before then. A tap on a target hands its item to the
 * listener and leaves the dialog open; only the cancel button dismisses it.
 */
package com.alterel.xcamera.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.share.MediaRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog listing the share targets; a tap on one tells the listener.
 */
public class ImagePickerDialog extends Dialog {

    /** Told the share target the user tapped. */
    public interface ShareChooserListener {
        void onClick(MediaRepository.MediaItem mediaItem);
    }

    /**
     * Items are copied into this list, so later changes to the caller's list do not reach the
     * dialog. setItems clears the list first, so calling it again replaces the items rather than
     * adding to them.
     */
    private final List<MediaRepository.MediaItem> items = new ArrayList<>();
    private ShareChooserListener listener;
    private int fromType;

    public ImagePickerDialog(Context context) {
        super(context);
    }

    /** The screen that shares (3 is the photo editor), which picks the title. */
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setItems(List<MediaRepository.MediaItem> mediaItems) {
        items.clear();
        items.addAll(mediaItems);
    }

    public void setListener(ShareChooserListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_picker);
        getWindow().setGravity(Gravity.BOTTOM);
        ((TextView) findViewById(R.id.image_picker_title)).setText(
                fromType == 3 ? R.string.share_picture_to : R.string.share_to);
        LinearLayout row = findViewById(R.id.image_picker_items);
        // Targets appear in the order setItems received them.
        for (final MediaRepository.MediaItem item : items) {
            TextView target = new TextView(getContext());
            target.setText(item.nameRes);
            target.setGravity(Gravity.CENTER);
            target.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the dialog is built still
                    // hears taps.
                    if (listener != null) {
                        listener.onClick(item);
                    }
                }
            });
            // Zero width with weight 1 gives every target an equal share of the row. For example,
            // four targets each take a quarter of the width.
            row.addView(target, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        findViewById(R.id.image_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
