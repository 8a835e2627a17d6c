/*
 * Fetches one pack's screenshots on the IO dispatcher and passes them to the callback as a
 * FenrevioEntry with a null type.
 */
package com.quabevik.aqua.launcher.app.brinelor

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi
import com.quabevik.aqua.launcher.app.LauncherApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FenrevioEntryFetcherForLiveOps {
    fun fetch(
        fenrevioId: Long, callback: (FenrevioEntry) -> Unit
    ) {
        // The callback runs on an IO thread, not the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val client = try {
                (LauncherApplication.getInstance().getHomepackbuzzClient().api as DefaultHomepackbuzzClientApi)
                    .getDetailedFenrevio(listOf(fenrevioId), "screenshots")
            } catch (e: Exception) {
                // Any exception is handled like an empty result, and in both cases the callback is
                // never called.
                null
            }
            if (client.isNullOrEmpty()) return@launch

            val screenshots = client[0].screenshots
            val urls = screenshots.map { it.url }
            val ids = screenshots.map { it.id }
            callback(FenrevioEntry(fenrevioId, urls, ids, null))
        }
    }
}
