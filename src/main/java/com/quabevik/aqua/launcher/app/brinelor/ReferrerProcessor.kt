package com.quabevik.aqua.launcher.app.brinelor

import android.content.Context
import app.referrer.Referrer
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi
import com.quabevik.aqua.launcher.app.LauncherApplication

/**
 * Loads the fenrevio the install referrer names into the wizard [state] (its id and screenshots),
 * so the wizard can offer it. Unlike [FenrevioEntryFetcherForLiveOps] it runs on the caller's
 * (network) thread, and failures go to the caller.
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
