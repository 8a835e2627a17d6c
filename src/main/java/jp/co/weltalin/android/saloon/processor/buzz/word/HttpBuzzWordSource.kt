/*
 * Fetches the trending-word ranking with one blocking GET through OkHttp. fetch() builds an https
 * URL from a host string resource, a fixed path and query parameters that ask for JSON and at most
 * 15 results. It sends the request on the calling thread and returns the body bytes.
 */
package jp.co.weltalin.android.saloon.processor.buzz.word

import app.ads.LauncherIntents
import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients
import okhttp3.OkHttpClient
import okhttp3.Request
import jp.co.weltalin.android.saloon.http.UrlBuilder
import java.io.IOException

internal class HttpBuzzWordSource(
    private val userAgent: String?,
    private val httpClient: OkHttpClient = OkHttpClients.instance,
    private val requestBuilder: LauncherIntents = LauncherIntents()
) : BuzzWordSource {
    @Throws(IOException::class)
    override fun fetch(): ByteArray? {
        val request = with(Request.Builder()) {
            val urlBuilder = UrlBuilder()
            urlBuilder.scheme("https")
            // The host setting (res/values/servers.xml) names the trending-words API's host.
            urlBuilder.host(com.quabevik.aqua.launcher.app.LauncherApplication.AppRuntime.getApplication()
                .getString(jp.co.weltalin.android.saloon.R.string.buzz_word_api_host))
            urlBuilder.path("v1/hub/pickup_ranking")
            urlBuilder.query(".src", "saloon_krank")
            urlBuilder.query("output", "json")
            urlBuilder.query("device", "smt")
            urlBuilder.query("max_results", "15")
            urlBuilder.query("appid", "YOUR_APP_ID")
            url(urlBuilder.toString())
            method("GET", null)
            // The header is added only when a non-blank agent was given; otherwise OkHttp's
            // default User-Agent applies.
            if (!userAgent.isNullOrBlank()) {
                addHeader("User-Agent", userAgent)
            }
            build()
        }
        // execute() blocks, so fetch() must run off the main thread; here it is reached from
        // BuzzWordService's background work.
        val response = httpClient.newCall(request).execute()
        // A non-2xx response is closed and turned into an IOException; a successful response
        // without a body yields null.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Failed to send request:" + response.message)
        }
        return response.body?.bytes()
    }
}
