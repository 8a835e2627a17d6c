/*
 * Receives the second app load for the owning dialog and appends its results after the main item
 * list. The extra group is marked done in every outcome. It expects owner.itemList to be set
 * already, because both the merge and the list copy read it.
 */
package com.quabevik.aqua.launcher.app;

import java.util.ArrayList;
import java.util.Collection;

import apps.loader.AppEntry;
import apps.loader.ResultListener;

public class AppendLoadCallback implements ResultListener {
    public final BriroZoDialog owner;

    public AppendLoadCallback(BriroZoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(String appKind, Collection<? extends AppEntry> collection) {
        owner.extraGroup.complete = true;
        owner.candidates = new ArrayList();
        // An empty result goes through onError, so the dialog shows only the main list and the
        // extra group ends up holding an empty candidate list.
        if (collection.isEmpty()) {
            onError(new Throwable());
        } else {
            owner.candidates.addAll(collection);
            AppEntry.mergeRecentFirst(owner.itemList, owner.candidates, appKind);
            // With 3 main entries and 2 candidates the dialog shows 5 items, with the main entries
            // first.
            ArrayList shownItems = new ArrayList();
            shownItems.addAll(owner.itemList);
            shownItems.addAll(owner.candidates);
            owner.setItems(shownItems);
        }
        owner.extraGroup.items = owner.candidates;
    }

    @Override
    public void onError(Throwable th) {
        owner.candidates = new ArrayList();
        owner.extraGroup.complete = true;
        owner.extraGroup.items = owner.candidates;
        owner.setItems(owner.itemList);
    }
}
