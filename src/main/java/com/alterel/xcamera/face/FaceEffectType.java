package com.alterel.xcamera.face;

/**
 * Face effects that read landmark points; the value is how many of a face's points, from the
 * first, the effect reads.
 */
public enum FaceEffectType {
    /**
     * Reads the first 14 points, so getPoints returns 28 floats.
     */
    SMALL_FACE(14);

    private final int value;

    FaceEffectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
