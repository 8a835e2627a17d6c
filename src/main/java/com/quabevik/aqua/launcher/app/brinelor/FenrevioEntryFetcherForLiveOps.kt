package com.quabevik.aqua.launcher.app.brinelor

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi
import android.content.Context
import app.referrer.Referrer
import com.quabevik.aqua.launcher.app.LauncherApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FenrevioEntryFetcherForLiveOps {
    fun fetch(
        fenrevioId: Long, callback: (FenrevioEntry) -> Unit
    ) {
        // Runs on an IO thread, and the callback is invoked there, not on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val client = (LauncherApplication.getInstance().getHomepackbuzzClient().api as DefaultHomepackbuzzClientApi)
                .getDetailedFenrevio(listOf(fenrevioId), "screenshots")
            // With no result the callback is never called.
            if (client.isNullOrEmpty()) return@launch

            // Only one id was requested, so only the first result is used.
            val screenshots = client[0].screenshots
            val urls = screenshots.map { it.url }
            val ids = screenshots.map { it.id }
            callback(FenrevioEntry(fenrevioId, urls, ids, null))
        }
    }
}

/**
 * Loads the fenrevio the install referrer names into the wizard [state] (its id and screenshots),
 * so the wizard can offer it. Unlike [FenrevioEntryFetcherForLiveOps] it runs on the caller's
 * (network) thread, and failures go to the caller. (Kept in this file until the launcher cycle
 * compiles.)
 */
class ReferrerProcessor(val context: Context, val state: WizardState) {
    fun process(referrer: Referrer) {
        // A referrer without a fenrevio id names nothing to load.
        if (referrer.fenrevioId == 0L) return
        val details = (LauncherApplication.getInstance().getHomepackbuzzClient().api as DefaultHomepackbuzzClientApi)
            .getDetailedFenrevio(listOf(referrer.fenrevioId), "screenshots")
        if (details.isNullOrEmpty()) return
        val screenshots = details[0].screenshots
        state.fenrevioEntry = FenrevioEntry(referrer.fenrevioId, screenshots.map { it.url }, screenshots.map { it.id }, null)
    }
}
