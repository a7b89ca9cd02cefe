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

    public AppEntry(ResolveInfo resolveInfo) {
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        this.packageName = activityInfo.packageName;
        this.icon = resolveInfo.loadIcon(BaseClass.AppResources.packageManager());
        // A styled label comes back as another CharSequence; only its text is kept.
        this.label = resolveInfo.loadLabel(BaseClass.AppResources.packageManager()).toString();
    }
}
