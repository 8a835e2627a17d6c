/*
 * Reports a MyPrivateFenrevioResponse request's result: the response on success, or the Throwable
 * on failure.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import com.quabevik.aqua.homepackbuzz.client.api.response.MyPrivateFenrevioResponse

interface MyPrivateFenrevioCallback {

    fun onSuccess(response: MyPrivateFenrevioResponse)

    fun onError(error: Throwable)

}
