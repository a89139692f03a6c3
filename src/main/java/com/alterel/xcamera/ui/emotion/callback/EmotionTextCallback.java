package com.alterel.xcamera.ui.emotion.callback;

import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.mapping.data.EmojiData;

/**
 * What the sticker panel (MappingPanel) tells the screen that hosts it.
 */
public interface EmotionTextCallback {
    /**
     * A sticker was picked, with its config (null if it could not be read); both null when the
     * sticker was taken off.
     */
    void onStickerSelected(EffectInfo info, EmojiData data);

    /** The progress bar moved: 0 to 1. */
    void onProgressChanged(float progress);

    /** The opacity bar moved, for the picked sticker: 0 to 100. */
    void onAlphaChanged(EffectInfo info, int alpha);

    /** The panel's close button was tapped. */
    void onClose();

    /**
     * Whether the first tab's guide applies (the first tab is shown) and whether a sticker is
     * picked; told when either may have changed.
     */
    void onPanelStateChanged(boolean showGuide, boolean hasSelection);

    /**
     * The text box of the picked text sticker was tapped: the host edits the text and hands it
     * back through MappingPanel.setMappingText.
     */
    void onEditMappingText(String text, String defaultText, int maxLength, int maxLines);

    /** The text sticker's text changed. */
    void onMappingTextChanged(String text);
}
