/*
 * Each shorten call replaces any earlier request: it cancels the previous tagged call, POSTs to
 * the staging or configured host, and stores and enqueues the new Call. ShortUrlCallback turns the
 * OkHttp outcome into the (location, cancelled) pair for the caller's lambda, on OkHttp's callback
 * thread.
 */
package shorturl

import java.io.IOException
import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

// 短縮URLサービスにURLを送り、Locationヘッダの値をコールバックで返すクライアント
class ShortUrlClient {
    private val client: OkHttpClient = OkHttpClients.createBuilder().build()
    var currentCall: Call? = null
        private set

    fun shorten(url: String, env: String, callback: (String?, Boolean) -> Unit) {
        // Every request built here carries SHORT_URL_TAG, so any existing call is cancelled, and
        // its callback then reports cancelled as true.
        if (currentCall?.request()?.tag(Any::class.java) == SHORT_URL_TAG) {
            this.currentCall?.cancel()
        }

        val endPoint = if (env == "staging") {
            "https://stage0-short-url.shortener.example/"
        } else {
            // The host setting (res/values/servers.xml) names the short-URL service's host.
            "https://" + com.quabevik.aqua.launcher.app.LauncherApplication.AppRuntime.getApplication()
                .getString(com.quabevik.aqua.launcher.buzzhome.R.string.short_url_host) + "/"
        }

        val requestBody = "".toRequestBody("application/json".toMediaType())
        // The target URL travels in the query with only & and # escaped, keeping them from
        // splitting the query or starting a fragment; for example a&b#c becomes a%26b%23c.
        val request = Request.Builder()
            .url("$endPoint?url=${url.replace("&", "%26").replace("#", "%23")}")
            .method("POST", requestBody)
            .tag(Any::class.java, SHORT_URL_TAG)
            .build()
        this.currentCall = client.newCall(request)
        this.currentCall?.enqueue(ShortUrlCallback(callback))
    }

    class ShortUrlCallback(private val callback: (String?, Boolean) -> Unit) : Callback {
        /**
         * The second argument lets callers tell a cancellation by a newer shorten call apart from
         * a network error.
         */
        override fun onFailure(call: Call, e: IOException) {
            callback.invoke(null, call.isCanceled())
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                // A 200 without a location header still yields null, and any other status gives
                // null with cancelled false.
                if (it.code == 200) {
                    callback.invoke(it.header(HEADER_KEY_LOCATION), false)
                } else {
                    callback.invoke(null, false)
                }
            }
        }
    }

    companion object {
        private const val HEADER_KEY_LOCATION = "location"
        private const val SHORT_URL_TAG = "ShortUrl"
    }
}
