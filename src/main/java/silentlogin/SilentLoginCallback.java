package silentlogin;

import account.store.AccountStore;
import jp.co.weltalin.cybevio.sso.AuthorizationController;
import jp.co.weltalin.cybevio.sso.BaseLoginActivity;
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;
import zerotap.ZeroTapLoginListener;

/**
 * Result of a silent login with the stored ID token (Chrome zero-tap): on success the authorization
 * runs without prompting; on failure the login ends as failed.
 */
public class SilentLoginCallback implements ZeroTapLoginListener {
    public final BaseLoginActivity activity;
    /** The store the ID token sent with the silent login was read from. */
    public final AccountStore tokenStore;

    public SilentLoginCallback(BaseLoginActivity activity, AccountStore tokenStore) {
        this.activity = activity;
        this.tokenStore = tokenStore;
    }

    @Override
    public void onZeroTapLoginSuccess() {
        new AuthorizationController(activity, activity, "none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN).startAuthorization();
    }

    @Override
    public void onZeroTapLoginFailure(String token) {
        activity.completeLogin(true, false, null);
    }
}
