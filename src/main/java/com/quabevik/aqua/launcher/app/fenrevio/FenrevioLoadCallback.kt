package com.quabevik.aqua.launcher.app.fenrevio

/**
 * Receives the loaded FenrevioDataHolder on success, or the Throwable that stopped the load.
 */
interface FenrevioLoadCallback {
    fun onSuccess(holder: FenrevioDataHolder)

    fun onError(error: Throwable)
}
