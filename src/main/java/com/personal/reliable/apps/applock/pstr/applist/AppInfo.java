/*
 * Holds one installed app's package name, label and icon, and orders apps by label.
 */
package com.personal.reliable.apps.applock.pstr.applist;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable<AppInfo> {
    private String packageName;
    private String label;
    private Drawable icon;

    public AppInfo(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    public int compareByLabel(AppInfo other) {
        return label.compareTo(other.label);
    }

    public String getPackageName() { return packageName; }

    public String getLabel() { return label; }

    public Drawable getIcon() { return icon; }

    /**
     * Natural order is label order through String.compareTo, which is case-sensitive, so "Zoo"
     * sorts before "apple". A null label throws NullPointerException.
     */
    @Override
    public int compareTo(AppInfo another) {
        return compareByLabel(another);
    }
}
