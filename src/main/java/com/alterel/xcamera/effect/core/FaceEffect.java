package com.alterel.xcamera.effect.core;

/**
 * The face-tracked part of a mapping effect: it reports when the face sets the sticker off.
 */
public class FaceEffect extends EffectNode {
}
