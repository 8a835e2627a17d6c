/*
 * Stores a sorted copy of a loaded app list in the shared group, marks the group complete, and
 * only then runs onLoaded, so that callback sees the filled group. On error the group gets an
 * empty list and is still marked complete, but onLoaded is not run.
 */
package com.quabevik.aqua.launcher.app.view.itemedit.service

import apps.loader.AppEntry
import apps.loader.AppEntryComparator
import apps.loader.AppEntryGroup
import apps.loader.ResultListener
import java.util.ArrayList

class SortingServiceCallback(
    private val localState: AppEntryGroup,
    private val onLoaded: () -> Unit,
) : ResultListener {

    override fun onLoaded(appKind: String?, list: Collection<AppEntry>) {
        localState.complete = true

        val copy = ArrayList<AppEntry>()
        copy.addAll(list)
        copy.sortWith(AppEntryComparator(appKind))

        localState.items = copy
        onLoaded.invoke()
    }


    override fun onError(e: Throwable) {
        localState.complete = true
        localState.items = ArrayList()
    }
}
