package com.quabevik.aqua.launcher.app.obvator.recommendedapps;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import apps.loader.AppEntry;

import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.PackageIconDrawable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * One recommended app. An installed app is held by its ApplicationData, which then gives the
 * component, title, kind and icon; a recommendation from the service that is not installed keeps
 * the component, title, icon URL and kind it was given, and its icon is loaded by package name
 * (RecommendedAppsLoaderFromService stores the package's icon URL for that load).
 */
public class RecommendItem implements ShortcutItem.ShortcutConvertable {
    private ComponentName componentName;
    private String title;
    private String iconUrl;
    private String appKind;
    private ApplicationData applicationData;

    public boolean isApplication() {
        return applicationData != null;
    }

    public ApplicationData getApplicationData() {
        return applicationData;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public ComponentName getComponentName() {
        return applicationData != null ? applicationData.getComponentName() : componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    public String getTitle() {
        return applicationData != null ? applicationData.getTitle() : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAppKind() {
        return applicationData != null ? applicationData.getAppKind() : appKind;
    }

    public void setAppKind(String appKind) {
        this.appKind = appKind;
    }

    public Drawable getIcon() {
        if (applicationData != null) {
            return applicationData.getIcon();
        }
        return new PackageIconDrawable(componentName.getPackageName());
    }

    /**
     * Readies the service recommendations to be shown after the local ones: an app the local list
     * already holds is dropped from the service list, and a service item with no kind takes the
     * item's kind.
     */
    public static void classifyInstalledRecommendItem(List<RecommendItem> local, List<RecommendItem> service, String appKind) {
        Set<ComponentName> localComponents = new HashSet<>();
        for (RecommendItem item : local)
            localComponents.add(item.getComponentName());
        for (Iterator<RecommendItem> it = service.iterator(); it.hasNext(); ) {
            RecommendItem item = it.next();
            if (localComponents.contains(item.getComponentName()))
                it.remove();
            else if (item.getAppKind() == null)
                item.setAppKind(appKind);
        }
    }

    /** The shortcut this recommendation stands for, made as the apps loader's entry makes it. */
    @Override
    public ShortcutItem convertToShortcut() {
        AppEntry entry = new AppEntry();
        entry.applicationData = applicationData;
        entry.componentName = componentName;
        entry.title = title;
        return entry.convertToShortcut();
    }
}
