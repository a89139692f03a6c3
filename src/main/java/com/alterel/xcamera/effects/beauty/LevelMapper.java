/*
 * Converts beauty levels 1, 2 and 3 to strengths 0.4, 0.8 and 1.2; any other level returns -1.
 */
package com.alterel.xcamera.effects.beauty;

public class LevelMapper {

    public static float levelToStrength(int level) {
        float strength = -1f;
        switch (level) {
            case 1:
                strength = 0.4f;
                break;
            case 2:
                strength = 0.8f;
                break;
            case 3:
                strength = 1.2f;
                break;
        }
        return strength;
    }
}
