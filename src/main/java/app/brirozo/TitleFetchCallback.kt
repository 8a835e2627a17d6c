/*
 * Handles one OkHttp title request. A 2xx response body is split into lines, and the first line
 * starting with "<title" is matched against TitleParsing.TITLE_PATTERN. A found title is stored in
 * TitleCache under requestId and then passed to onTitleLoaded. Network errors go to onFailure.
 */
package app.brirozo

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class TitleFetchCallback(val onFailure: (Throwable?) -> Unit, val client: HttpClientHolder, val requestId: String, val onTitleLoaded: (String?) -> Unit): Callback {
    override fun onResponse(call: Call, response: Response) {
        // When isSuccessful is false, the call is cancelled and onFailure gets a RuntimeException.
        // onTitleLoaded is not called.
        if (!response.isSuccessful) {
            call.cancel()
            response.close()
            onFailure.invoke(RuntimeException("Response isn't successful"))
            return
        }
        val body = response.body
        // A null body ends the call with neither callback invoked.
        if (body == null) return
        // string() reads the whole body into memory.
        val `is` = body.string()
        if (`is` != null) {
            var title: String? = null
            // The title must sit on one line that starts exactly with "<title"; for example, the
            // line <title>News</title> yields News.
            `is`.split(TitleParsing.LINE_SEPARATOR).firstOrNull { it.startsWith("<title") }?.let {
                val matcher = TitleParsing.TITLE_PATTERN.matcher(it)
                if (matcher.find()) {
                    title = matcher.group(1)
                }
            }
            // If no line matches, nothing is cached and neither callback runs.
            title?.let {
                TitleCache.cache[requestId] = it
                onTitleLoaded.invoke(it)
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        call.cancel()
        onFailure.invoke(e)
    }

}
