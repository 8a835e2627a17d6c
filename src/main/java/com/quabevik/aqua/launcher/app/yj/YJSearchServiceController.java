/*
 * Maps the caller's StartingPoint to the integer origin code that SearchActivity.start receives.
 */
package com.quabevik.aqua.launcher.app.yj;

import android.content.Context;

import com.quabevik.aqua.launcher.app.controller.SearchServiceController;

import jp.co.weltalin.android.saloon.ui.SearchActivity;

public class YJSearchServiceController implements SearchServiceController {

    @Override
    public void startSearch(Context context, StartingPoint startingPoint) {
        // Any starting point not listed, including null, keeps 0. AppDrawerButton and
        // FavoriteAppsSearchBar share code 2, and QuickAccess, for example, gives 6.
        int from = 0;

        if (startingPoint == StartingPoint.AppDrawerButton) {
            from = 2;
        } else if (startingPoint == StartingPoint.LauncherAction) {
            from = 1;
        } else if (startingPoint == StartingPoint.FavoriteAppsSearchBar) {
            from = 2;
        } else if (startingPoint == StartingPoint.AppDrawerTopBar) {
            from = 4;
        } else if (startingPoint == StartingPoint.BuzzMenu) {
            from = 5;
        } else if (startingPoint == StartingPoint.QuickAccess) {
            from = 6;
        }

        SearchActivity.start(context, from);
    }

}
