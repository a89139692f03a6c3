package com.alterel.xcamera.effect.core;

/**
 * Told by a mapping filter of what its effect parts do; event 1 from a FaceEffect means the face
 * action set the sticker off.
 */
public interface EffectListener {
    /**
     * events may carry several codes for one node, so check each one, e.g. 1 from a FaceEffect.
     */
    void onEffectEvent(EffectNode node, int[] events);
}
