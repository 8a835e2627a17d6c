package com.quabevik.aqua.launcher.app.brinelor

import android.content.Context
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory
import app.events.ContextEventListener
import javax.inject.Provider as ValueProvider
import app.referrer.Referrer
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.LocalFenrevioLoader

/**
 * Serves two roles, chosen by how it is built: screenshot lookup, and a database helper through
 * get() (transport-runtime's SchemaManager, as that library's SchemaManager_Factory builds it). Each
 * role casts the untyped fields, so calling a member that does not match the construction throws
 * ClassCastException. Its third role, Firebase Instance ID's token continuation, stands apart in
 * InstanceIdTokenContinuation.kt, out of the build (see the README).
 */
class FenrevioScreenshotTask(val context: Any, brineLorModel: Any, config: Any) : ValueProvider<Any> {
    var brineLorModel: Any
    var config: Any

    constructor(
        builtins: com.quabevik.aqua.launcher.app.shrunk.e_2,
        listener: ContextEventListener,
        action: () -> Any?
    ) : this(builtins, listener, action as Any)

    /**
     * The third argument is the fenrevio API client, which loadScreenshots casts to DefaultHomepackbuzzClientApi.
     */
    constructor(
        context: Context,
        brineLorModel: WizardState
    ) : this(context,
        brineLorModel,
        LauncherApplication.HomeSettingsHelper.requireInstance().homepackbuzzClient.api)

    init {
        this.brineLorModel = brineLorModel
        this.config = config
    }

    fun loadScreenshots(referrer: Referrer) {
        // Prefers the fenrevio id read from the referring package. Falls back to the referrer's
        // own id when the package gives none.
        var fenrevioId = if (referrer.packageName != null) {
            try {
                val appContext = context as Context
                val packageContext = appContext.createPackageContext(
                    referrer.packageName,
                    0)
                val loader = LocalFenrevioLoader(appContext, packageContext)
                loader.fenrevioId?.toLong() ?: referrer.fenrevioId
            } catch (e: Throwable) {
                referrer.fenrevioId
            }
        } else referrer.fenrevioId
        // Zero means there is no fenrevio to look up, and fenrevioEntry is left untouched.
        if (fenrevioId == 0L) {
            return
        }
        val apiClient = config as DefaultHomepackbuzzClientApi
        val response: DetailedFenrevioListResponse? =
            (apiClient as HomepackbuzzClientApi).getDetailedFenrevio(listOf(fenrevioId), "screenshots")
        // A null or empty response also leaves fenrevioEntry unchanged.
        if (response == null || response.isEmpty()) {
            return
        }

        val screenshots = (response[0] as DetailedFenrevioResponse).screenshots
        val brineLorModel = this.brineLorModel as WizardState
        // URLs and ids are mapped in the same order, so index i of both lists refers to the same
        // screenshot.
        val screenshotUrls: List<String> = screenshots.map { it.url }
        val screenshotIds: List<Long> = screenshots.map { it.id }
        brineLorModel.fenrevioEntry =
            FenrevioEntry(fenrevioId, screenshotUrls, screenshotIds, "category")
    }

    /**
     * Each field must itself be a ValueProvider, yielding the context, the database name and the
     * version, in that order.
     */
    override fun get(): Any {
        val context = (this.context as ValueProvider<*>).get() as Context
        val databaseName = (brineLorModel as ValueProvider<*>).get() as String
        val version = (config as ValueProvider<*>).get() as Int
        return SchemaManager_Factory.newInstance(context, databaseName, version)
    }
}
