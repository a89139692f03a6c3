package com.alterel.xcamera.ui.model;

/**
 * One paster of a group: the group's index, its own index in the group, and its image's name
 * under assets/static_mapping.
 */
public class PasterItem {
    public int groupId;
    public int itemId;
    public String name;
}
