/*
 * Loads items through loadingCallback.getItems on Dispatchers.IO inside a coroutine on the main
 * dispatcher, then reports to resultListener: onLoaded for a non-empty list, onError otherwise.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ItemListLoader(
    val loadingCallback: ItemIconListFragment.ListLoadingCallback,
    val resultListener: ItemIconListFragment.LoadCallback?
) {
    @JvmField
    var job: Job? = null

    fun startLoadItem() {
        job = CoroutineScope(Dispatchers.Main).launch {
            val items = withContext(Dispatchers.IO) {
                runCatching {
                    loadingCallback.getItems()
                }.getOrElse { e ->
                    loadingCallback.setError(e)
                    null
                }
            }

            val listener = resultListener ?: return@launch
            if (items.isNullOrEmpty()) {
                listener.onError(loadingCallback.error)
                return@launch
            }

            listener.onLoaded(items)
        }
    }
}
