package app.brirozo

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class HttpClientHolder {
    val patterns: TitleParsing = TitleParsing()
    /**
     * Every call made through this client gets the same three 2-second settings.
     */
    val client: OkHttpClient = OkHttpClient.Builder().apply {
        a(2, TimeUnit.SECONDS)
        b(2, TimeUnit.SECONDS)
        c(2, TimeUnit.SECONDS)
    }.build()
}
