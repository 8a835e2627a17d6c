/*
 * Receives the main app load for the owning dialog and stores it as the sorted item list. It marks
 * the main group done and assigns its items before starting the icon fetch, so the group is
 * complete when fetchIcon runs.
 */
package com.quabevik.aqua.launcher.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import apps.loader.AppEntry;
import apps.loader.AppEntryComparator;
import apps.loader.ResultListener;

public class LoadResultCallback implements ResultListener {
    public final BriroZoDialog owner;

    public LoadResultCallback(BriroZoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(String appKind, Collection<? extends AppEntry> collection) {
        owner.mainGroup.complete = true;
        owner.itemList = new ArrayList();
        owner.itemList.addAll(collection);
        // Sorting is keyed by the loaded kind.
        Collections.sort(owner.itemList, new AppEntryComparator(appKind));
        owner.mainGroup.items = owner.itemList;
        BriroZoDialog.fetchIcon(owner, appKind);
    }

    @Override
    public void onError(Throwable th) {
        owner.itemList = new ArrayList();
        owner.mainGroup.complete = true;
        owner.mainGroup.items = owner.itemList;
        // On error the item list is empty, and the fetch uses the owner's app label in place of a
        // loaded kind.
        BriroZoDialog.fetchIcon(owner, owner.appLabel);
    }
}
