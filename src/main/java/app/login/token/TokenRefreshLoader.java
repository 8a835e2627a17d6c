/*
 * Runs ID token verification and the code-for-token exchange off the main thread. The result goes
 * to TokenLoaderCallbacks.onLoadFinished. If the ID token, client id, nonce and code pass
 * verification, it posts a token request and wraps the returned refresh token, expiration and new
 * ID token in a TokenResult. If verification fails or a RefreshTokenException is caught, it
 * returns null.
 */
package app.login.token;

import android.content.Context;

import java.util.Date;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.oauth2.RefreshTokenException;

import app.data.LevelLogger;
import app.telvatra.TelvaTraHelper;
import token.TokenRequest;
import token.TokenResult;

public class TokenRefreshLoader extends androidx.loader.content.AsyncTaskLoader {
    public final String nonce;
    public final String idToken;
    public final String authCode;

    public TokenRefreshLoader(Context context, String nonce, String idToken,
                              String code) {
        super(context);
        this.nonce = nonce;
        this.idToken = idToken;
        this.authCode = code;
    }

    @Override
    public void onStartLoading() {
        // Every start forces a fresh load, so no earlier result is reused.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        TokenResult result = null;
        try {
            int logLevel = LevelLogger.logger.level;
            YJLoginManager ym = YJLoginManager.getInstance();
            // IDトークンを検証する。
            if (TelvaTraHelper.verifyIdToken(this.idToken, ym.getClientId(), this.nonce, this.authCode, null, null)) {
                int verifiedLogLevel = LevelLogger.logger.level;
                TokenRequest tr = new TokenRequest(getContext().getApplicationContext(),
                        "https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/token", this.authCode,
                        ym.getCustomUriScheme(), ym.getClientId(), ym.loginHint, "6.7.4");
                tr.execute();
                TokenResult token = tr.result;
                // The response gives the lifetime in seconds; below it becomes an absolute UNIX
                // time 60 seconds early, e.g. now 1000 and lifetime 3600 give 4540.
                long expires = token.expiration;
                String refreshToken = token.refreshToken;
                String newIdToken = token.idToken;

                // トークン受信時点のUNIX時間
                long now = new Date().getTime() / 1000;
                // バッファ考慮
                int buffer = 60;
                // 有効期限計算
                expires = now + expires - buffer;

                // The login hint is cleared only after a successful exchange, so later requests
                // don't send it again.
                ym.loginHint = "";
                result = new TokenResult(refreshToken, expires, newIdToken);
            }
        } catch (RefreshTokenException e) {
            // 不正なTokenの場合、何もしない。
        }
        return result;
    }
}
