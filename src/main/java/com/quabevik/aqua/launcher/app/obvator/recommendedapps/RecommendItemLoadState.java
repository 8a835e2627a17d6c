/*
 * Holds the state of one recommendation load: the item list, a loaded flag, and a BriroZoDialog
 * load listener, each of which callers set and read directly, with no logic of its own.
 */
package com.quabevik.aqua.launcher.app.obvator.recommendedapps;

import com.quabevik.aqua.launcher.app.BriroZoDialog;

import java.util.List;

public class RecommendItemLoadState {
    private List<RecommendItem> recommendItems;
    /**
     * Starts false and changes only through setIsLoaded, separately from whether an item list has
     * been set.
     */
    private boolean isLoaded = false;
    private BriroZoDialog.BriroZoDialogRecommendLoadListener briroZoDialogRecommendLoadListener;

    public void setRecommendItems(List<RecommendItem> recommendItems) {
        this.recommendItems = recommendItems;
    }

    public List<RecommendItem> getRecommendItems() {
        return recommendItems;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isLoaded() {
        return this.isLoaded;
    }

    public void setOnBriroZoDialogRecommendLoadListener(BriroZoDialog.BriroZoDialogRecommendLoadListener listener) {
        briroZoDialogRecommendLoadListener = listener;
    }

    public BriroZoDialog.BriroZoDialogRecommendLoadListener getOnBriroZoDialogRecommendLoadListener() {
        return briroZoDialogRecommendLoadListener;
    }
}
