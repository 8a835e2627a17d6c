/*
 * Opens the system's global search UI through Android's SearchManager service whenever the
 * launcher requests a search.
 */
package com.quabevik.aqua.launcher.app.controller.impl;

import android.app.SearchManager;
import android.content.Context;

import com.quabevik.aqua.launcher.app.controller.SearchServiceController;

public class AndroidSearchServiceController implements SearchServiceController {

	@Override
	public void startSearch(Context context, StartingPoint startingPoint) {
		SearchManager searchManager = ((SearchManager) context.getSystemService(Context.SEARCH_SERVICE));
        // Passes no initial query, launch component or app data; the final true selects global
        // search, and startingPoint is ignored.
        searchManager.startSearch(null, false, null, null, true);
	}

}
