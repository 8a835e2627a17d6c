package com.quabevik.aqua.launcher.app;

import android.view.View;

/**
 * A single shared instance with no state: places the pending add from the widget list on the tapped panel.
 */
public final class HomeClickListener implements View.OnClickListener {

    public static final HomeClickListener INSTANCE = new HomeClickListener();

    @Override
    public final void onClick(View view) {
        // A tap on the chosen panel places the pending add there (as the drawer's PopupClickListener does).
        HomeActivity home = LauncherApplication.HomeSettingsHelper.requireInstance().getHomeActivity();
        if (home != null && home.appDrawerPresenter != null) home.appDrawerPresenter.finishPendingAdd(false);
    }
}
