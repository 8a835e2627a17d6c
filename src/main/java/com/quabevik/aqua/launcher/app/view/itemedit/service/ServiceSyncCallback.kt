/*
 * Stores a copy of a loaded app list in the first group passed to the constructor and marks it
 * complete. It then calls AppEntry.mergeRecentFirst with the second group's items and that copy.
 * If both are empty, onError resets the first group to an empty list, which stays marked complete.
 */
package com.quabevik.aqua.launcher.app.view.itemedit.service

import apps.loader.AppEntry
import apps.loader.AppEntryGroup
import apps.loader.ResultListener
import java.util.ArrayList

class ServiceSyncCallback(
    private val localState: AppEntryGroup,
    private val serviceState: AppEntryGroup,
) : ResultListener {

    override fun onLoaded(appKind: String?, list: Collection<AppEntry>) {
        localState.complete = true

        val copy = ArrayList<AppEntry>()
        copy.addAll(list)
        localState.items = copy

        AppEntry.mergeRecentFirst(serviceState.items, copy, appKind)

        if (copy.isEmpty() && serviceState.items.isEmpty()) {
            onError(Throwable())
        }
    }

    override fun onError(e: Throwable) {
        localState.complete = true
        localState.items = ArrayList()
    }
}
