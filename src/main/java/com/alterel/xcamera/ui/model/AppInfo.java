package com.alterel.xcamera.ui.model;

/**
 * An installed app, named by its package.
 */
public class AppInfo {

    /**
     * Set once in the constructor and never changed.
     */
    private final String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
