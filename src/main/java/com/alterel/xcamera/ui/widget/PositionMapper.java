/*
 * Maps a position in one view to the matching position in another.
 */
package com.alterel.xcamera.ui.widget;

/**
 * 用来表示一个position是另一个view的position
 */

public interface PositionMapper {
    int mapPosition(int position);
}
