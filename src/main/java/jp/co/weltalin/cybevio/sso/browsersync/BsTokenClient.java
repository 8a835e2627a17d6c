/*
 * Posts one request to the token endpoint and, on HTTP 200, stores the token field of the JSON
 * response in token. fetchToken sends the value from getRefreshTokenValue as id_token, the
 * per-flow nonce given to the constructor and the shared snonce from AccountStore. Missing inputs,
 * network errors, non-200 statuses and malformed JSON all become BsTokenClientException.
 * responseBody keeps the raw body of the last response, and BsTokenTask reads token after
 * fetchToken returns.
 */
package jp.co.weltalin.cybevio.sso.browsersync;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import account.store.AccountStore;
import net.jalvovia.ApiHttpClient;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.http.HttpHeaders;
import jp.co.weltalin.cybevio.core.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * トークンリクエストクライアントクラス
 */
public class BsTokenClient {
    public ApiHttpClient httpClient;

    public String token;
    public String nonce;
    public String responseBody;
    public Context context;
    public String tokenEndpoint;

    public BsTokenClient(Context context, String nonce) {
        // Only the application context is kept, so the client holds no activity.
        this.context = context.getApplicationContext();
        responseBody = null;
        token = null;
        this.nonce = nonce;
        this.httpClient = new ApiHttpClient();
        tokenEndpoint = "https://auth.login.weltalin.co.jp/browsersync/v1/token";
    }

    /**
     * BrowserSync用のトークンを取得する
     * @throws BsTokenClientException
     */
    public void fetchToken() throws BsTokenClientException {
        HttpParameters parameters = new HttpParameters();
        HttpHeaders headers = new HttpHeaders();

        final YJLoginManager ylm = YJLoginManager.getInstance();
        final AccountStore ams = AccountStore.getInstance();

        final String idToken = ylm.getRefreshTokenValue(context);
        final String snonce = ams.getSharedSnonce(context);

        // Both values are needed before any network call; the idToken check runs first, so when
        // both are missing the message names the ID token.
        if (TextUtils.isEmpty(idToken)) {
            throw new BsTokenClientException("Id Token is null. Please Login.");
        } else if (TextUtils.isEmpty(snonce)) {
            throw new BsTokenClientException("Snonce is null.");
        }

        parameters.put("id_token", idToken);
        parameters.put("nonce", nonce);
        parameters.put("snonce", snonce);
        int responseCode;
        try {
            // The HTTP client reports status and body through its responseCode and responseBody
            // fields after post returns.
            httpClient.post(tokenEndpoint, parameters, headers);
            responseCode = httpClient.responseCode;
            responseBody = httpClient.responseBody;
        } catch (IOException e) {
            throw new BsTokenClientException("Network IO Exception.");
        }

        // 成功の場合はトークンを取得
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // A 200 body that is not JSON or lacks a string token field becomes a JSON format
            // error, and token stays null.
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                token = jsonObject.getString("token");
            } catch (JSONException e) {
                throw new BsTokenClientException("JSON Format Error.");
            }
            // 失敗の場合はステータスコードに応じた例外を投げる
        } else if (responseCode >= 500) {
            // Any status of 500 or more is reported without reading the body.
            throw new BsTokenClientException("Server Error.");
        } else if (responseCode >= 400) {

            // For 400 to 499 the body's error.code goes into the message, e.g. a 404 with
            // error.code "x1" gives "Status code error. error code is x1"; that throw is not a
            // JSONException, so the catch below does not replace it.
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONObject errorObject = jsonObject.getJSONObject("error");
                String errorCode = errorObject.getString("code");
                throw new BsTokenClientException("Status code error. error code is " + errorCode);
            } catch (JSONException e) {
                throw new BsTokenClientException(
                        "Client Error. JSON Format Error."
                );
            }
        } else {
            // Statuses below 400 other than 200, such as 204 or 302, end here.
            throw new BsTokenClientException("Unknown Error.");
        }
    }
}
