package com.quabevik.aqua.launcher.app.brinelor

import android.content.Context
import android.util.Log
import android.util.Pair
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi
import app.buzzclient.FenrevioBuzzApiClient
import app.continuations.IndexedContinuation
import app.db.DatabaseHelper
import app.events.ContextEventListener
import app.iid.TokenResult
import app.inject.ValueProvider
import app.referrer.Referrer
import app.tasks.AsyncResult
import app.tasks.AsyncResults
import app.tasks.TaskContinuation
import app.tokens.TokenRequest
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.LocalFenrevioLoader
import com.google.firebase.iid.FirebaseInstanceId

/**
 * Serves three roles, chosen by how it is built: screenshot lookup, a database helper through
 * get(), and a token continuation through then(). Each role casts the untyped fields, so calling a
 * member that does not match the construction throws ClassCastException.
 */
class FenrevioScreenshotTask(val context: Any, brineLorModel: Any, config: Any) : ValueProvider,
    TaskContinuation {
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
            (apiClient as FenrevioBuzzApiClient).getDetailedFenrevio(listOf(fenrevioId), "screenshots")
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
        val context = (this.context as ValueProvider).get() as Context
        val databaseName = (brineLorModel as ValueProvider).get() as String
        val version = (config as ValueProvider).get() as Int
        return DatabaseHelper(context, databaseName, version)
    }

    /**
     * Returns a completed result when m(token) is false. Otherwise it returns a pending request
     * shared with every caller asking for the same sender and scope.
     */
    override fun then(task: AsyncResult): Any? {
        val firebaseInstanceId = context as FirebaseInstanceId
        val senderId = brineLorModel as String
        val scope = config as String
        val id: String
        try {
            val store = FirebaseInstanceId.j
            val key = firebaseInstanceId.b.d()
            // The read and the put happen under the store's lock, so they run as one step.
            synchronized(store) {
                val value = store.d(key)
                store.c.put(key, value)
            }
            id = FirebaseInstanceId.a(firebaseInstanceId.f.id)
        } catch (e: InterruptedException) {
            // Interruption surfaces as an IllegalStateException that wraps the cause.
            throw IllegalStateException(e)
        }
        val token = firebaseInstanceId.i(senderId, scope)
        val result: AsyncResult?
        if (!firebaseInstanceId.m(token)) {
            result = AsyncResults.completed(TokenResult(id, token.a))
        } else {
            val ongoingRequests = firebaseInstanceId.e
            val request = TokenRequest(firebaseInstanceId, id, senderId, scope, token)
            // Requests are keyed by the (senderId, scope) pair, so a second caller with the same
            // pair joins the pending result instead of starting another request.
            result = synchronized(ongoingRequests) {
                val pair = Pair(senderId, scope)
                var pending = ongoingRequests.requests[pair]
                if (pending != null) {
                    if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                        Log.d("FirebaseInstanceId", "Joining ongoing request for: $pair")
                    }
                } else {
                    if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                        Log.d("FirebaseInstanceId", "Making new request for: $pair")
                    }
                    // Share one in-flight request per key until it completes
                    pending = request.start().continueWith(ongoingRequests.executor,
                        IndexedContinuation(ongoingRequests, pair, 10))
                    ongoingRequests.requests.put(pair, pending)
                }
                pending
            }
        }
        return result
    }
}
