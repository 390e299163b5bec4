/*
 * An immutable value holding the icon, display name and package for one tile.
 */
package com.galnenia.phonecallerfullscreen.adapter;

/**
 * One tile of the "more apps" grid.
 */
public class AppInfo {
    private final int iconResId;
    private final String appName;
    private final String packageName;

    public AppInfo(int iconResId, String appName, String packageName) {
        // iconResId is a drawable resource id, as populateAppList passes R.drawable.ic_launcher.
        this.iconResId = iconResId;
        this.appName = appName;
        this.packageName = packageName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
