/*
 * Holds one installed app's display data. All fields but selected are fixed at construction, and
 * selected is the only state that can change afterward.
 */
package com.tornero.freezer;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the lists show it.
 */
public class AppInfo {

    private final String name;
    private final String packageName;
    private final String version;
    private final Drawable icon;
    private final boolean enabled;
    /**
     * Starts false because the constructor does not set it; setSelected is the only way to change
     * it.
     */
    private boolean selected;

    public AppInfo(String name, String packageName, String version, Drawable icon, boolean enabled) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.icon = icon;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
