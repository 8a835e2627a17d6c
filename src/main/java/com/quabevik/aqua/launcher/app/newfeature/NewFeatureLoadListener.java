/*
 * Callback that receives the loaded NewFeaturable items once loading finishes.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import java.util.List;

public interface NewFeatureLoadListener {
	public void onLoadCompleted(List<NewFeaturable> list);
}
