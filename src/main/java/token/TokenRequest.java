package token;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.oidc.IdToken;
import jp.co.weltalin.cybevio.core.oauth2.RefreshTokenException;
import jp.co.weltalin.cybevio.core.oidc.idtoken.IdTokenException;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request to the OAuth2 token endpoint: an authorization code (with its redirect URI) or a
 * refresh token is exchanged for tokens. execute() blocks, so it runs off the main thread; after
 * it, result holds the tokens and idTokenExpiry the exp claim of the returned ID token (0 if
 * none came).
 */
public class TokenRequest {

    public final Context context;
    public final String endpoint;
    public final String clientId;
    public final String sdkVersion;
    private final FormBody.Builder form = new FormBody.Builder();

    public TokenResult result;
    public long idTokenExpiry;

    /** Exchanges an authorization code; loginHint is sent when not empty. */
    public TokenRequest(Context context, String endpoint, String code, String redirectUri,
                        String clientId, String loginHint, String sdkVersion) {
        this.context = context;
        this.endpoint = endpoint;
        this.clientId = clientId;
        this.sdkVersion = sdkVersion;
        form.add("grant_type", "authorization_code");
        form.add("code", code);
        form.add("redirect_uri", redirectUri);
        form.add("client_id", clientId);
        if (!TextUtils.isEmpty(loginHint)) {
            form.add("login_hint", loginHint);
        }
    }

    /** Refreshes the access token with a refresh token. */
    public TokenRequest(Context context, String endpoint, String refreshToken, String clientId,
                        String sdkVersion) {
        this.context = context;
        this.endpoint = endpoint;
        this.clientId = clientId;
        this.sdkVersion = sdkVersion;
        form.add("grant_type", "refresh_token");
        form.add("refresh_token", refreshToken);
        form.add("client_id", clientId);
    }

    public void execute() throws RefreshTokenException {
        Request request = new Request.Builder()
                .url(endpoint)
                .header("User-Agent", "cybevio-sdk/" + sdkVersion)
                .post(form.build())
                .build();
        String body;
        int code;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            code = response.code();
            body = response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            throw new RefreshTokenException("network_error", String.valueOf(e.getMessage()));
        }
        try {
            JSONObject json = new JSONObject(body);
            if (code != 200 || json.has("error")) {
                throw new RefreshTokenException(json.optString("error", "http_" + code),
                        json.optString("error_description"), json.optString("error_code"));
            }
            TokenResult tokens = new TokenResult(json.getString("access_token"),
                    json.optLong("expires_in"), json.optString("refresh_token", null));
            tokens.idToken = json.optString("id_token", null);
            if (tokens.idToken != null) {
                idTokenExpiry = new IdToken(tokens.idToken).expiration;
            }
            result = tokens;
        } catch (JSONException | IdTokenException e) {
            throw new RefreshTokenException("invalid_response", String.valueOf(e.getMessage()));
        }
    }
}
