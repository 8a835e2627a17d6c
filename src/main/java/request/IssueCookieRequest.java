package request;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues login cookies through the slogin endpoint in two round trips. fetchNonce sends the
 * stored ID token and snonce and returns the response body (JSON holding a one-time "token", or
 * an "error" with its "error_code"); fetchCookies sends that token with the current cookies and
 * returns the Set-Cookie values of the reply. Both block, so they run off the main thread.
 */
public class IssueCookieRequest {

    public static final String ENDPOINT = "https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/slogin";

    private final String idToken;
    private final String nonce;
    private final String display;
    private final String customUriScheme;
    private final String clientId;
    private final String sdkVersion;
    private final SSOLoginTypeDetail loginTypeDetail;
    private final int version;
    private final OkHttpClient client = new OkHttpClient();

    public IssueCookieRequest(String idToken, String nonce, String display, String customUriScheme,
                              String clientId, String sdkVersion, SSOLoginTypeDetail loginTypeDetail,
                              int version) {
        this.idToken = idToken;
        this.nonce = nonce;
        this.display = display;
        this.customUriScheme = customUriScheme;
        this.clientId = clientId;
        this.sdkVersion = sdkVersion;
        this.loginTypeDetail = loginTypeDetail;
        this.version = version;
    }

    public String fetchNonce() throws IOException {
        FormBody.Builder form = new FormBody.Builder()
                .add("id_token", idToken)
                .add("snonce", nonce)
                .add("display", display)
                .add("client_id", clientId)
                .add("sdk", sdkVersion)
                .add("login_type_detail", loginTypeDetail.getValue())
                .add("version", String.valueOf(version));
        if (customUriScheme != null) {
            form.add("redirect_uri", customUriScheme);
        }
        Request request = new Request.Builder().url(ENDPOINT).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body() != null ? response.body().string() : null;
        }
    }

    public boolean hasError(String response) {
        JSONObject json = parse(response);
        return json == null || json.has("error");
    }

    /** The error code of an error response, or null. */
    public String getErrorCode(String response) {
        JSONObject json = parse(response);
        return json != null && json.has("error_code") ? json.optString("error_code") : null;
    }

    public List<String> fetchCookies(String response, String cookies) throws IOException {
        JSONObject json = parse(response);
        String token = json != null ? json.optString("token") : "";
        Request.Builder request = new Request.Builder()
                .url(ENDPOINT)
                .post(new FormBody.Builder().add("token", token).add("client_id", clientId).build());
        if (cookies != null) {
            request.header("Cookie", cookies);
        }
        try (Response reply = client.newCall(request.build()).execute()) {
            return reply.headers("Set-Cookie");
        }
    }

    private static JSONObject parse(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }
}
