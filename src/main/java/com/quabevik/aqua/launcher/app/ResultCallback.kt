/*
 * Reports one outcome: untyped data on success, or a throwable on failure.
 */
package com.quabevik.aqua.launcher.app

interface ResultCallback {
    fun onSuccess(data: Any?)
    fun onError(throwable: Throwable)
}
