/*
 * Contract for the owner of the floating launcher's views. It covers lifecycle (resume with saved
 * state, show, stop), key and configuration events, and package add, update and remove notices
 * that keep the floating app list in step with installed apps. It also exposes the full and
 * rotating views and the app and badge models behind them.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.content.ComponentName;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;

public interface FloatingViewController {

    public FloatingFullView getFullView();
    public FloatingRotatingView getRotatingView();

    void resume(Bundle state);
    void stop();
    void show();
    void requestExpand();
    void onPressedHomeKey();
    void onPressedBackKey();
    public void onConfigurationChanged(Configuration newConfig);
    AllAppsManager getAllAppsManager();
    InfoBadgeViewModelController getInfoBadgeController();
    void setFloatingLauncherApps(FloatingLauncherApps floatingLauncherApps);
    void addFloatingApps(ComponentName componentName);
    void onAddItem(String strPackageName);
    void onUpdateItem(String strPackageName);
    void onRemoveItem(String strPackageName);
    AllApps getAllApps();
}
