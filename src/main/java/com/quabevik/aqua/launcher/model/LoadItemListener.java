/*
 * Captures the state of one load pass, so that each item reported to onLoadItem can be handed on
 * to ModelLoader.processAppItemWithPanel. The three maps, the package manager, the saved loader
 * context and the downstream listener are fixed at construction and passed through unchanged on
 * every call.
 */
package com.quabevik.aqua.launcher.model;

import android.content.pm.PackageManager;

import java.util.Map;

public final class LoadItemListener implements LoaderListener {

	public final ModelLoader loader;
	public final Map mapOne;
	public final Map mapTwo;
	public final Map mapThree;
	public final PackageManager packageManager;
	public final LoaderContext loaderContext;
	public final LoaderListener listener;
	
	public LoadItemListener(ModelLoader loader, Map mapOne, Map mapTwo, Map mapThree, PackageManager packageManager, LoaderContext loaderContext, LoaderListener listener) {
		this.loader = loader;
		this.mapOne = mapOne;
		this.mapTwo = mapTwo;
		this.mapThree = mapThree;
		this.packageManager = packageManager;
		this.loaderContext = loaderContext;
		this.listener = listener;
	}
	
	@Override
	public final void onLoadItem(LoaderContext loaderContext, Object item) {
		// Two loader contexts reach the call: the one saved at construction and the one that
		// arrives with this item. The item is cast to AbsItem, so an argument of any other type
		// throws ClassCastException.
		ModelLoader.processAppItemWithPanel(loader, mapOne, mapTwo, mapThree, packageManager, this.loaderContext, listener, loaderContext, (AbsItem) item);
		return;
	}
}
