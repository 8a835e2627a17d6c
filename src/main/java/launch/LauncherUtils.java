package launch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

import account.store.AccountStore;
import cybevio.prefs.AccountPrefs;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.http.HttpHeaders;
import jp.co.weltalin.cybevio.core.http.HttpParameters;
import jp.co.weltalin.cybevio.data.util.DataUtils;
import jp.co.weltalin.cybevio.sso.AmrValues;
import jp.co.weltalin.cybevio.sso.PassportFlowType;
import jp.co.weltalin.cybevio.sso.ResponseMode;
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;
import net.jalvovia.ApiHttpClient;

/**
 * The login SDK's authorization requests: the v2 authorization URI (a fresh nonce, kept as
 * DataUtils.deviceId, and state, kept as DataUtils.sessionId, which the redirect is checked
 * against), the silent cookie grant that returns the callback URI, and the V2 token update check.
 * The V2 update and the sharing of its result lock on this class.
 */
public final class LauncherUtils {
    private static final String HOST = "https://yjapp.auth.login.weltalin.co.jp";
    private static final String AUTHORIZATION_URL = HOST + "/cybevio/v2/authorization";

    private LauncherUtils() {
    }

    public static Uri buildAuthorizationUri(String prompt, SSOLoginTypeDetail loginTypeDetail) {
        return buildAuthorizationUri(prompt, loginTypeDetail, null);
    }

    public static Uri buildAuthorizationUri(String prompt, SSOLoginTypeDetail loginTypeDetail, String loginHint) {
        return newRequest(prompt, loginTypeDetail, loginHint, YJLoginManager.getInstance().extraParam).build();
    }

    /** The FIDO form: the ID token hint names the account, the passport flow signs in or registers. */
    public static Uri buildAuthorizationUri(String prompt, SSOLoginTypeDetail loginTypeDetail, String idTokenHint,
                                            String serviceUrl, AmrValues amrValues, ResponseMode responseMode,
                                            PassportFlowType passportFlowType) {
        Uri.Builder builder = newRequest(prompt, loginTypeDetail, null, YJLoginManager.getInstance().extraParam);
        appendIfSet(builder, "id_token_hint", idTokenHint);
        appendIfSet(builder, "service_url", serviceUrl);
        builder.appendQueryParameter("amr_values", amrValues.getValue());
        builder.appendQueryParameter("response_mode", responseMode.getValue());
        builder.appendQueryParameter("passport_flow_type", passportFlowType.getValue());
        return builder.build();
    }

    /**
     * Runs the silent (prompt=none) authorization with the login cookie: the authorization call
     * redirects to the grant URL, whose redirect is the callback URI returned here. Null when a
     * call fails or a redirect is missing.
     */
    public static String buildAuthorizeUrl(String snonce, SSOLoginTypeDetail loginTypeDetail, String cookie) {
        Uri uri = newRequest("none", loginTypeDetail, null, snonce).build();
        HttpParameters parameters = new HttpParameters();
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        HttpHeaders headers = new HttpHeaders();
        headers.put("Cookie", cookie);
        ApiHttpClient client = new ApiHttpClient();
        try {
            client.get(AUTHORIZATION_URL, parameters, headers);
            String grantUrl = client.responseHeaders.get("Location");
            if (grantUrl == null || !grantUrl.contains("/cybevio/v2/grant")) {
                return null;
            }
            client.get(grantUrl.startsWith("/") ? HOST + grantUrl : grantUrl, null, headers);
            return client.responseHeaders.get("Location");
        } catch (Exception e) {
            return null;
        }
    }

    /** The account already has a V2 access token (its version 2 prefs hold one). */
    public static boolean isAlreadyUpdated(Context context, String yid) {
        AccountPrefs prefs = new AccountPrefs(context, AccountStore.getInstance().getSavedAccountKey(context, yid), 2);
        return !TextUtils.isEmpty(prefs.getRaw(prefs.ivAccessTokenKeyName));
    }

    private static Uri.Builder newRequest(String prompt, SSOLoginTypeDetail loginTypeDetail, String loginHint,
                                          String snonce) {
        YJLoginManager manager = YJLoginManager.getInstance();
        String nonce = UUID.randomUUID().toString();
        String state = UUID.randomUUID().toString();
        DataUtils.setDeviceId(nonce);
        DataUtils.setSessionId(state);
        Uri.Builder builder = Uri.parse(AUTHORIZATION_URL).buildUpon()
                .appendQueryParameter("response_type", "code id_token")
                .appendQueryParameter("client_id", manager.getClientId())
                .appendQueryParameter("redirect_uri", manager.getCustomUriScheme())
                .appendQueryParameter("scope", manager.getScope())
                .appendQueryParameter("nonce", nonce)
                .appendQueryParameter("state", state)
                .appendQueryParameter("prompt", prompt)
                .appendQueryParameter("login_type_detail", loginTypeDetail.getValue());
        appendIfSet(builder, "login_hint", loginHint);
        appendIfSet(builder, "snonce", snonce);
        return builder;
    }

    private static void appendIfSet(Uri.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(name, value);
        }
    }
}
