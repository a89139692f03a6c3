package com.alterel.xcamera.effect.core;

/**
 * A part of a mapping effect that reports events to the effect's listeners.
 */
public class EffectNode {
}
