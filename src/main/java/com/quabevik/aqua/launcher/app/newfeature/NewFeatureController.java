/*
 * Builds the new-feature list view and loads the available feature cards asynchronously into a
 * caller-supplied list.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface NewFeatureController {
    View getView(Context context, List<NewFeaturable> newFeaturableList, View.OnClickListener actionClickListener);

    void loadNewFeatures(Context context, List<NewFeaturable> preList, NewFeatureLoadListener newFeatureLoadListener);
}
