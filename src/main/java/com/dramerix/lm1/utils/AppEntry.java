package com.dramerix.lm1.utils;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * Package name, icon and label of a resolved activity, loaded once at construction through the
 * app's PackageManager.
 */
public final class AppEntry {
    public final Drawable icon;
    public final String label;
    public final String packageName;

    public AppEntry(ResolveInfo appInfo) {
        ActivityInfo info = appInfo.activityInfo;
        this.packageName = info.packageName;
        int flags = info.applicationInfo.flags;
        this.icon = appInfo.loadIcon(BaseClass.AppResources.packageManager());
        // The cast requires loadLabel to return a String. Any other CharSequence type throws
        // ClassCastException.
        this.label = (String) appInfo.loadLabel(BaseClass.AppResources.packageManager());
    }
}
