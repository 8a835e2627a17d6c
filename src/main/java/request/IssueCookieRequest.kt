package request

import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Issues login cookies through the slogin endpoint in two round trips. fetchNonce sends the
 * stored ID token and snonce and returns the response body (JSON holding a one-time "token", or
 * an "error" with its "error_code"); fetchCookies sends that token with the current cookies and
 * returns the Set-Cookie values of the reply. Both block, so they run off the main thread.
 */
class IssueCookieRequest(
    private val idToken: String,
    private val nonce: String,
    private val display: String,
    private val customUriScheme: String?,
    private val clientId: String,
    private val sdkVersion: String,
    private val loginTypeDetail: SSOLoginTypeDetail,
    private val version: Int
) {
    private val client = OkHttpClient()

    @Throws(IOException::class)
    fun fetchNonce(): String? {
        val form = FormBody.Builder()
            .add("id_token", idToken)
            .add("snonce", nonce)
            .add("display", display)
            .add("client_id", clientId)
            .add("sdk", sdkVersion)
            .add("login_type_detail", loginTypeDetail.value)
            .add("version", version.toString())
        if (customUriScheme != null) {
            form.add("redirect_uri", customUriScheme)
        }
        val request = Request.Builder().url(ENDPOINT).post(form.build()).build()
        client.newCall(request).execute().use { response ->
            return response.body?.string()
        }
    }

    fun hasError(response: String?): Boolean {
        val json = parse(response)
        return json == null || json.has("error")
    }

    /** The error code of an error response, or null. */
    fun getErrorCode(response: String?): String? {
        val json = parse(response)
        return if (json != null && json.has("error_code")) json.optString("error_code") else null
    }

    @Throws(IOException::class)
    fun fetchCookies(response: String?, cookies: String?): List<String> {
        val token = parse(response)?.optString("token") ?: ""
        val request = Request.Builder()
            .url(ENDPOINT)
            .post(FormBody.Builder().add("token", token).add("client_id", clientId).build())
        if (cookies != null) {
            request.header("Cookie", cookies)
        }
        client.newCall(request.build()).execute().use { reply ->
            return reply.headers("Set-Cookie")
        }
    }

    private fun parse(response: String?): JSONObject? {
        if (response == null) return null
        return try {
            JSONObject(response)
        } catch (e: JSONException) {
            null
        }
    }

    companion object {
        const val ENDPOINT = "https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/slogin"
    }
}
