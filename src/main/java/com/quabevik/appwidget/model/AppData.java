/*
 * Holds one activity resolved by the package manager, with its label and icon loaded once in the
 * constructor and a component name built from the activity's package and class name.
 */
package com.quabevik.appwidget.model;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class AppData {
    
    public ResolveInfo information;
    public String label;
    public Drawable icon;
    public ComponentName componentName;
    
    public AppData(ResolveInfo info, PackageManager packageManager) {
        super();
        
        information = info;
        // Label and icon are loaded here, so later reads of these fields need no PackageManager.
        label = information.loadLabel(packageManager).toString();
        icon = information.loadIcon(packageManager);
        componentName = new ComponentName(information.activityInfo.packageName, information.activityInfo.name);
    }
    
    @Override
    public String toString() {
        // Returns the label, so adapters that render items through toString show the app name.
        return label;
    }
}
