/*
 * Runs the HTTP calls of a FIDO sign-in flow. fetchSession posts authorization parameters built by
 * LauncherUtils and takes the "session" query value from the returned Location header;
 * continueAuthorizationFromSession sends such a session through authorization and then grant, and
 * turns the final Location into an AuthorizationResult. The four passport methods encode a request
 * to JSON, post it through requestPassport with the caller's cookie, and decode the reply into the
 * matching response type. Each call builds its own ApiHttpClient, so only the json configuration
 * is shared. Request, missing-header and parse failures are rethrown as FidoRepositoryException
 * carrying a FidoRepositoryError code.
 */
package jp.co.weltalin.cybevio.sso.fido

import android.net.Uri
import jp.co.weltalin.cybevio.core.http.HttpHeaders
import jp.co.weltalin.cybevio.core.http.HttpParameters
import jp.co.weltalin.cybevio.sso.AmrValues
import jp.co.weltalin.cybevio.sso.PassportFlowType
import jp.co.weltalin.cybevio.sso.ResponseMode
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail
import jp.co.weltalin.cybevio.sso.api.authorization.AuthorizationResult
import jp.co.weltalin.cybevio.sso.fido.request.AssertionOptionsRequest
import jp.co.weltalin.cybevio.sso.fido.request.AssertionResultRequest
import jp.co.weltalin.cybevio.sso.fido.request.AttestationOptionsRequest
import jp.co.weltalin.cybevio.sso.fido.request.AttestationResultRequest
import jp.co.weltalin.cybevio.sso.fido.response.AssertionOptionsResponse
import jp.co.weltalin.cybevio.sso.fido.response.AssertionResultResponse
import jp.co.weltalin.cybevio.sso.fido.response.AttestationOptionsResponse
import jp.co.weltalin.cybevio.sso.fido.response.AttestationResultResponse
import app.auth.webview.LoginWebActivity
import launch.LauncherUtils
import net.jalvovia.ApiHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal object FidoRepository {
    /**
     * encodeDefaults writes default-valued request properties into the body, ignoreUnknownKeys
     * lets a reply carry fields the response classes do not declare, and isLenient accepts relaxed
     * JSON syntax.
     */
    private val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Two GETs go out with the same Cookie header: authorization with the session, then the grant
     * path it redirects to; the grant's Location is parsed together with state and nonce.
     */
    internal suspend fun continueAuthorizationFromSession(
        session: String,
        nonce: String,
        state: String,
        cookie: String,
    ): AuthorizationResult {
        // One client serves both steps, and each Location is read from its responseHeaders right
        // after the matching call, so the reads must stay in this order.
        val client = ApiHttpClient()
        // step1: session を使って authorization を呼び出す
        val parameters = HttpParameters().apply {
            put("session", session)
        }
        val headers = HttpHeaders().apply {
            put("Cookie", cookie)
        }
        try {
            withContext(Dispatchers.IO) {
                client.get(
                    "https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/authorization",
                    parameters,
                    headers
                )
            }
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }

        // 返ってきたレスポンスからlocationヘッダーを取得する
        val locationHeader = client.responseHeaders["Location"] ?: throw FidoRepositoryException(
            FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR
        )

        // locationHeader が grant のURLか確認する
        if (!locationHeader.contains("/cybevio/v2/grant"))
            // The check is a substring match only, so any Location containing the grant path
            // passes, query string included.
            throw FidoRepositoryException(FidoRepositoryError.NOT_GRANT_URL)

        // step2: grant処理を呼び出し、ペイロードを取得する
        try {
            withContext(Dispatchers.IO) {
                // The Location is joined to the host as a path, so "/cybevio/v2/grant?x=1" becomes
                // a request to the grant endpoint on that same host.
                client.get(
                    "https://yjapp.auth.login.weltalin.co.jp" + locationHeader,
                    null,
                    headers
                )
            }
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }

        // This second Location, from the grant call, is the URI handed to the callback parser.
        val callbackLocationHeader = client.responseHeaders["Location"] ?: throw FidoRepositoryException(
            FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR
        )

        // コールバックURIのパース
        return try {
            LoginWebActivity.parseAuthorizationResult(Uri.parse(callbackLocationHeader),state,nonce)
        } catch (e:Throwable){
            // Any exception from parsing collapses into one error code; the original cause is not
            // passed on.
            throw FidoRepositoryException(FidoRepositoryError.PARSE_CALLBACK_URI_ERROR)
        }
    }


    /**
     * Errors from the POST arrive as REQUEST_ERROR from requestPassport; only decode failures are
     * mapped here.
     */
    internal suspend fun fetchAssertionOptions(
        request: AssertionOptionsRequest,
        cookie: String?
    ): AssertionOptionsResponse {
        val body = json.encodeToString(AssertionOptionsRequest.serializer(), request)
        val res = requestPassport(
            url = "https://login.weltalin.co.jp/passport/v1/assertion/options",
            body = body,
            cookie = cookie
        )
        try {
            return json.decodeFromString(AssertionOptionsResponse.serializer(), res)
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * Same pattern as fetchAssertionOptions, against the attestation options endpoint.
     */
    internal suspend fun fetchAttestationOptions(
        request: AttestationOptionsRequest,
        cookie: String?
    ): AttestationOptionsResponse {
        val body = json.encodeToString(AttestationOptionsRequest.serializer(), request)
        val res = requestPassport(
            url = "https://login.weltalin.co.jp/passport/v1/attestation/options",
            body = body,
            cookie = cookie
        )
        try {
            return json.decodeFromString(AttestationOptionsResponse.serializer(), res)
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * Returns the session value that continueAuthorizationFromSession later consumes, taken from
     * the Location of a POST to the authorization endpoint.
     */
    internal suspend fun fetchSession(
        idTokenHint: String,
        type: PassportFlowType,
        serviceUrl: String?,
        cookie:String?
    ): String {
        val client = ApiHttpClient()
        // The authorization URI serves only as a carrier for its query parameters; its host and
        // path are not used for the request.
        val authorizationUri = LauncherUtils.buildAuthorizationUri(
            "none", SSOLoginTypeDetail.FIDO, idTokenHint, serviceUrl,
            AmrValues.SWK, ResponseMode.JSON, type
        )

        val parameters = HttpParameters().apply {
            // getQueryParameterNames yields each name once and getQueryParameter returns the first
            // value, so a repeated parameter is sent with only its first value.
            authorizationUri.queryParameterNames.forEach { name ->
                put(name, authorizationUri.getQueryParameter(name))
            }
        }
        val headers = HttpHeaders().apply {
            put("Cookie", cookie)
        }

        try {
            withContext(Dispatchers.IO) {
                client.post(
                    "https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/authorization",
                    parameters,
                    headers
                )
            }
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }

        val locationHeader = client.responseHeaders["Location"] ?: throw FidoRepositoryException(
            FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR
        )

        // For a Location such as "/cybevio/v2/grant?session=abc" this yields "abc"; a Location
        // without that parameter fails with NOT_FOUND_SESSION_ERROR.
        val session = Uri.parse(locationHeader).getQueryParameter("session")
            ?: throw FidoRepositoryException(FidoRepositoryError.NOT_FOUND_SESSION_ERROR)
        return session
    }


    /**
     * Same pattern as fetchAssertionOptions, posting the assertion result and decoding the
     * server's verdict.
     */
    internal suspend fun requestAssertionResult(
        request: AssertionResultRequest,
        cookie: String?
    ): AssertionResultResponse {
        val body = json.encodeToString(AssertionResultRequest.serializer(), request)
        val res = requestPassport(
            url = "https://login.weltalin.co.jp/passport/v1/assertion/result",
            body = body,
            cookie = cookie
        )
        try {
            return json.decodeFromString(AssertionResultResponse.serializer(), res)
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * Same pattern again, for the attestation result endpoint.
     */
    internal suspend fun requestAttestationResult(
        request: AttestationResultRequest,
        cookie: String?
    ): AttestationResultResponse {
        val body = json.encodeToString(AttestationResultRequest.serializer(), request)
        val res = requestPassport(
            url = "https://login.weltalin.co.jp/passport/v1/attestation/result",
            body = body,
            cookie = cookie
        )
        try {
            return json.decodeFromString(AttestationResultResponse.serializer(), res)
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    // JSON ボディを POST し、レスポンスボディを返す
    private suspend fun requestPassport(
        url: String,
        body: String,
        cookie: String?
    ): String {
        val client = ApiHttpClient()

        val headers = HttpHeaders().apply {
            put("Cookie", cookie)
        }

        try {
            withContext(Dispatchers.IO) {
                // A fresh OkHttp client is built inside the IO context before each request.
                client.httpClient = client.buildClient()
                val requestBody =
                    body.toRequestBody("application/json".toMediaType())
                val request = Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .method("POST", requestBody)
                    .apply {
                        // Entries with a null value are skipped, so a null cookie sends no Cookie
                        // header rather than an empty one.
                        for ((key, value) in headers) {
                            if (value == null) continue
                            this.addHeader(key, value)
                        }
                    }
                    .build()

                // use closes the response once handleResponse returns, so the body must be
                // captured inside handleResponse; it is read back from client.responseBody
                // afterwards.
                client.httpClient.newCall(request).execute().use { response ->
                    client.handleResponse(response)
                }
            }
        } catch (e: Throwable) {
            // Network errors and any exception thrown by handleResponse all become REQUEST_ERROR.
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }
        return client.responseBody
    }
}
