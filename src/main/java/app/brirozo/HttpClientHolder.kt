/*
 * Holds the OkHttpClient for title requests, with 2-second connect, read and write timeouts, plus
 * a TitleParsing instance.
 */
package app.brirozo

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class HttpClientHolder {
    val patterns: TitleParsing = TitleParsing()
    val client: OkHttpClient = OkHttpClient.Builder().apply {
        connectTimeout(2, TimeUnit.SECONDS)
        readTimeout(2, TimeUnit.SECONDS)
        writeTimeout(2, TimeUnit.SECONDS)
    }.build()
}
