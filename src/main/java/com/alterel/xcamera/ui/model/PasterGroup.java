package com.alterel.xcamera.ui.model;

import java.util.ArrayList;

/**
 * A titled group of pasters, shown as one section of the paster picker.
 */
public class PasterGroup {
    public int id;
    public String title;
    /**
     * Starts empty, never null, so items can be added without a check.
     */
    public ArrayList<PasterItem> items = new ArrayList<>();
}
