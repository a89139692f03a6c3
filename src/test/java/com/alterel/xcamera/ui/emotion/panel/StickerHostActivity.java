/*
 * Hosts MappingPanel in a bare container and applies what it reports to one MappingFilter on a
 * CameraController. onStickerSelected creates the filter on the first valid pick, sets it on the
 * group and reuses it for later picks. A null pick, or one RecordChecker rejects, clears the
 * filter. The progress and alpha callbacks write straight into the filter, so they need a pick
 * first. Selection, close, state and edit callbacks are logged in events for the tests.
 */
package com.alterel.xcamera.ui.emotion.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.mapping.request.EmojiRequest;
import com.alterel.xcamera.sticker.util.RecordChecker;
import com.alterel.xcamera.ui.emotion.callback.EmotionTextCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain screen that hosts the sticker panel as the camera and the editors do (callback, replace
 * into a container, a record from the intent preselected) and applies what it reports to a MappingFilter on a filter group.
 */
public class StickerHostActivity extends Activity implements EmotionTextCallback {

    /**
     * Filter group the mapping filter is set on and cleared from.
     */
    final CameraController group = new CameraController(1);
    final List<String> events = new ArrayList<>();
    MappingPanel panel;
    MappingFilter filter;
    /**
     * Data of the last pick; null after a cleared pick.
     */
    EmojiData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        panel = new MappingPanel();
        panel.setCallback(this);
        getFragmentManager().beginTransaction().replace(container.getId(), panel).commitAllowingStateLoss();
        // selectRecord runs before the committed transaction executes, so the panel receives the
        // record before it has views.
        EffectInfo record = getIntent().getParcelableExtra("record");
        if (record != null) {
            panel.selectRecord(record);
        }
    }

    @Override
    public void onStickerSelected(EffectInfo info, EmojiData data) {
        events.add("selected " + (info == null ? null : info.getKey()) + " " + (data == null ? null : data.getName()));
        this.data = data;
        // A null or invalid pick takes the filter off the group before resetting it, and only does
        // so when a filter exists.
        if (info == null || RecordChecker.isInvalid(info)) {
            if (filter != null) {
                group.clearMappingFilter();
                filter.reset();
                filter = null;
            }
        } else if (data != null) {
            // The filter gets its type from the first valid pick's data and is kept for the picks
            // that follow.
            if (filter == null) {
                filter = new MappingFilter(data.getType());
                filter.attach(group);
                group.setMappingFilter(filter);
            }
            EmojiRequest request = new EmojiRequest(data, info.getLocalPath(), info.getFilterConfig());
            // Data of type -6 go through loadTextMapping, and all other types through prepare,
            // both with the same request.
            if (data.getType() == -6) {
                filter.loadTextMapping(data, request, info.getFilterConfig());
            } else {
                filter.prepare(data, request, info.getFilterConfig());
            }
        }
    }

    @Override
    public void onProgressChanged(float progress) {
        // Precondition: a sticker is picked, so filter is set.
        filter.setProgress(progress);
    }

    @Override
    public void onAlphaChanged(EffectInfo info, int alpha) {
        filter.setAlpha(alpha);
    }

    @Override
    public void onClose() {
        events.add("close");
    }

    @Override
    public void onPanelStateChanged(boolean showGuide, boolean hasSelection) {
        events.add("state " + showGuide + " " + hasSelection);
    }

    @Override
    public void onEditMappingText(String text, String defaultText, int maxLength, int maxLines) {
        events.add("edit " + text + " " + defaultText + " " + maxLength + " " + maxLines);
    }

    @Override
    public void onMappingTextChanged(String text) {
        // Text reaches the filter only while a filter exists and the panel reports its mapping
        // text editable.
        if (filter != null && panel.isMappingEditable()) {
            filter.setText(text);
        }
    }
}
