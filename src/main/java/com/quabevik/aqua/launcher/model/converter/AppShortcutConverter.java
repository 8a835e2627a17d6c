/*
 * Turns a plain shortcut item into one backed by installed-app data. willConvert accepts a
 * ShortcutItem that is not yet flagged as an application and whose original intent names a
 * component the application data cache can resolve. convert repeats that cache lookup, moves a
 * non-default original icon into the custom icon, and then attaches the ApplicationData. convert
 * depends on willConvert having returned true, because it casts the model and reads the intent's
 * component without checks. createNew always throws.
 */
package com.quabevik.aqua.launcher.model.converter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;

public class AppShortcutConverter implements ItemModelConverter {

    // 원본 아이콘이 BitmapIcon이거나 앱 기본 아이콘과 다른 ResourceIcon이면 BitmapIcon으로 커스텀 아이콘에 옮긴다.
    private void moveOriginIconToCustomIconIfNeeded(Context context, ShortcutItem shortcutItem, ApplicationData applicationData) {
        Icon icon = shortcutItem.getOriginalIcon();
        Icon.BitmapIcon bitmapIcon = null;

        if(icon instanceof Icon.BitmapIcon) {
            bitmapIcon = (Icon.BitmapIcon)icon;
        } else if(icon instanceof Icon.ResourceIcon) {
            ComponentName componentName = applicationData.getComponentName();

            try {
                // The other app's own package context is needed to read its resources. If that
                // package is not installed, NameNotFoundException is caught and the icon is left
                // as it was.
                Context fromContext = context.createPackageContext(componentName.getPackageName(), 0);
                if(fromContext != null) {
                    Resources remoteResources = fromContext.getResources();
                    String appResourceName = remoteResources.getResourceName(applicationData.getIconResId());
                    if(appResourceName != null) {
                        String resourceName = ((Icon.ResourceIcon)icon).getResourceName();
                        // Only a resource whose full name differs from the app's own icon is
                        // copied, so a shortcut showing the default app icon keeps its original
                        // icon untouched.
                        if(!appResourceName.equals(resourceName)) {
                            int resourceId = remoteResources.getIdentifier(resourceName, "drawable", componentName.getPackageName());
                            // getIdentifier returns 0 when no drawable of that name exists, so
                            // decoding is skipped and bitmapIcon stays null.
                            Bitmap bitmap = resourceId != 0 ? BitmapFactory.decodeResource(remoteResources, resourceId) : null;
                            if(bitmap != null) {
                                bitmapIcon = new Icon.BitmapIcon(bitmap);
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // The original icon is cleared once its bitmap becomes the custom icon, so the item does
        // not hold the picture twice.
        if(bitmapIcon != null) {
            shortcutItem.setOriginalIcon(null);
            shortcutItem.setCustomIcon(bitmapIcon);
        }
    }

    @Override
    public boolean willConvert(Context context, AbsItem model) {
        if(!(model instanceof ShortcutItem))
            return false;

        ShortcutItem shortcutItem = (ShortcutItem)model;

        if( shortcutItem.isApplication() )
            return false;
        
        Intent intent = shortcutItem.getOriginalIntent();
        if(intent != null) {
            ComponentName componentName = intent.getComponent();

            if(componentName != null) {
                return LauncherApplication.getInstance2().getApplicationDataCache().get(componentName, 1) != null;
            }
        }
        
        return false;
    }

    @Override
    public AbsItem convert(Context context, AbsItem model) {
        ShortcutItem shortcutItem = (ShortcutItem)model;
        ComponentName componentName = shortcutItem.getOriginalIntent().getComponent();

        ApplicationData applicationData = LauncherApplication.getInstance2().getApplicationDataCache().get(componentName, 1);
        moveOriginIconToCustomIconIfNeeded(context, shortcutItem, applicationData);

        shortcutItem.setApplicationData(applicationData);

        return shortcutItem;
    }

    @Override
    public AbsItem createNew(Context context) {
        throw new RuntimeException("AppShortcutConverter has not support this method.");
    }

}
