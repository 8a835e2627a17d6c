/*
 * Holds a fixed table of fake components keyed by class name: two of this app's own activities
 * under the app's package, and a search widget provider from another package that also carries
 * fake package data (label, system flag, version). findComponent looks an entry up by the class
 * name a caller supplies.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.ComponentName;

import ads.banner.MiscUtils;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.model.FakePackageData;

import java.util.HashMap;
import java.util.Map;

public class FakeComponentMap {
    public static final String fenrevioActivityName = HomepackbuzzActivity.class.getName();
    public static final String launcherActivityName = LauncherActivity.class.getName();

    /**
     * Keys are class names; a key starting with "." would be read relative to the caller's package
     * in findComponent, though none of the keys put here start that way.
     */
    public Map<String, FakeComponent> components;

    /**
     * An inner (non-static) class, so each instance needs an enclosing FakeComponentMap.
     */
    public class FakeComponent {
        public ComponentName componentName;
        public FakePackageData packageData;

        /**
         * Leaves packageData null; only the five-argument constructor fills it, so readers of
         * packageData must allow for null.
         */
        public FakeComponent(String packageName, String className) {
            componentName = new ComponentName(packageName, className);
        }

        public FakeComponent(String packageName, String className, String label, boolean systemApp, String version) {
            componentName = new ComponentName(packageName, className);

            packageData = new FakePackageData();
            packageData.setLabel(label);
            packageData.setPackageName(packageName);
            packageData.setSystemApp(systemApp);
            packageData.setVersion(version);
        }
    }

    public FakeComponentMap() {
        components = new HashMap<String, FakeComponent>();
        // Needs the LauncherApplication instance to exist when the map is built.
        String packageName = LauncherApplication.getInstance2().getPackageName();

        components.put(fenrevioActivityName, new FakeComponent(packageName, fenrevioActivityName));

        components.put("jp.co.weltalin.android.saloon.widget.SearchWidgetProvider",
                new FakeComponent(
                        "jp.co.weltalin.android.searchwidget", "jp.co.weltalin.android.saloon.widget.SearchWidgetProvider",
                        "Yahoo Widget", false, "0"));

        components.put(launcherActivityName, new FakeComponent(packageName, launcherActivityName));
    }

    public FakeComponent findComponent(String packageName, String className) {
        // Returns the first match in HashMap iteration order. packageName is used only for
        // relative keys, so an absolute key matches that class name from any package. No match
        // gives null, and a null className throws NullPointerException.
        for(String key: components.keySet()) {
            // keys starting with "." are relative to the package
            if(className.equals(key.startsWith(".") ? MiscUtils.concat(packageName, key) : key)) {
                return components.get(key);
            }
        }

        return null;
    }
}
