package com.quabevik.aqua.launcher.app.settings;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.loader.AllAppsLoader;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.HiddenAllApps;

/**
 * Loader events are forwarded to the manager's listener list. The controller's loading flag is
 * set on start and cleared on completion.
 */
public class AllAppsLoaderCallback implements AllAppsLoader.LoadListener {
    public final AddAppPopupController controller;
    public final AllAppsManager.AllAppsListenerList managerCallback;

    public AllAppsLoaderCallback(AddAppPopupController controller, AllAppsManager.AllAppsListenerList managerCallback) {
        this.controller = controller;
        this.managerCallback = managerCallback;
    }

    @Override
    public void onProgressChanged(int progress, int max) {

        managerCallback.onRangeChanged(progress, max);
    }

    @Override
    public void onAppsPrepared(AllApps allApps, HiddenAllApps hiddenApps, FavoriteApps favoriteApps) {

        managerCallback.onInvalidated();
    }

    @Override
    public void onLoadStarted() {
        controller.loading = true;

    }

    @Override
    public void onAllAppsLoaded(AllApps allApps) {
        controller.loading = false;

        // Kept by the application, where AppLinkRowBinder looks for a loaded list first.
        LauncherApplication.getInstance2().setAllApps(allApps);

        managerCallback.onChanged();

    }

    @Override
    public void onFavoriteAppsLoaded(FavoriteApps favoriteApps) {
    }
}
