package com.alterel.xcamera.ui.view;

/**
 * A view that shows a percent from 0 to 1 and can be moved there step by step by a SmoothHandler.
 */
public interface PercentTarget {

    /**
     * SmoothHandler reads this before each step, so it must give back the last value set.
     */
    float getPercent();

    void setPercent(float percent);
}
