// Stand-in for the login SDK's zero-tap login (logs in with an ID token shared by another app,
// checked at the login server). The server can't be had, so every attempt answers "not signed in"
// through ZeroTapLoginListener.onZeroTapLoginFailure.
package zerotap;

import android.app.Activity;

import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;

public class ZeroTapLogin {
    public ZeroTapLoginListener listener;

    public void start(Activity activity, String idToken, String snonce, SSOLoginTypeDetail loginTypeDetail) {
        if (listener != null) {
            listener.onZeroTapLoginFailure(null);
        }
    }
}
