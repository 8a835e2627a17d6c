// Stand-in for the login SDK's token login (one-tap: trades a shared ID token for a login at the
// login server). The server can't be had, so every attempt answers "not signed in" through
// AuthListener.onAuthError.
package tokenlogin;

import android.app.Activity;

import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;

public class TokenLoginHelper {
    public AuthListener authListener;

    public void start(Activity activity, String idToken, String snonce, SSOLoginTypeDetail loginTypeDetail) {
        if (authListener != null) {
            authListener.onAuthError("not signed in");
        }
    }
}
