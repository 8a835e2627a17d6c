/*
 * Contract for starting search, with StartingPoint recording which launcher surface, such as the
 * app drawer or quick access, started it.
 */
package com.quabevik.aqua.launcher.app.controller;

import android.content.Context;

public interface SearchServiceController {
	
	public static enum StartingPoint {
		AppDrawerButton,
		LauncherAction,
		FavoriteAppsSearchBar,
		AppDrawerTopBar,
		BuzzMenu,
        QuickAccess
	}
	
	void startSearch(final Context context, StartingPoint startingPoint);

}
