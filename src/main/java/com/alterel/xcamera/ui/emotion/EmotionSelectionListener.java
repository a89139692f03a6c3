/*
 * Callbacks that content pages use to read and change shared selection state.
 */
package com.alterel.xcamera.ui.emotion;

import java.util.List;

interface EmotionSelectionListener {

	void selectKey(String key);
	int getGroupPosition();
	String getSelectedKey();
	List<String> getEmotions(EmotionGroup emotionGroup);
}
