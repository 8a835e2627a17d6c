/*
 * Handles the authorization redirect delivered as this activity's data URI and, separately, a
 * silent login attempt. onCreate parses the URI against the custom URI scheme and the stored
 * session id, then passes the result to an AuthorizationController built with "none" and the
 * zero-tap login type. A missing URI or an AuthorizationException ends the flow through
 * completeLogin(true, false, null), as does any login failure.
 */
package jp.co.weltalin.cybevio.sso.chrome;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import account.store.AccountStore;
import app.auth.webview.LoginWebActivity;
import app.data.LevelLogger;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.oauth2.AuthorizationException;
import jp.co.weltalin.cybevio.data.util.DataUtils;
import jp.co.weltalin.cybevio.sso.AuthorizationController;
import jp.co.weltalin.cybevio.sso.BaseLoginActivity;
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;
import jp.co.weltalin.cybevio.sso.YJLoginException;
import jp.co.weltalin.cybevio.sso.api.authorization.AuthorizationResult;
import zerotap.ZeroTapLogin;
import silentlogin.SilentLoginCallback;

/** Google Chrome向けのZeroTapLoginを処理するActivityです。 */
public class ChromeZeroTapLoginActivity extends BaseLoginActivity {
  /**
   * ログインの開始
   */
  @Override
  public void onLoginStart() {
    AccountStore tokenStore = AccountStore.getInstance();
    String storedIdToken = tokenStore.getIdTokenString(getApplicationContext());
    String alreadyLoginHint = YJLoginManager.getInstance().extraParam;
    // Both a stored ID token and the manager's extraParam must be non-empty; if either is null or
    // empty, no silent attempt is made and the login ends at once.
    if (TextUtils.isEmpty(storedIdToken) || TextUtils.isEmpty(alreadyLoginHint)) {

      completeLogin(true, false, null);

    } else {
      ZeroTapLogin starter = new ZeroTapLogin();
      // The callback gets this activity and the same store the token was read from, so results are
      // reported back through this activity.
      starter.listener = new SilentLoginCallback(this, tokenStore);
      starter.start(this, storedIdToken, alreadyLoginHint, SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
    }
  }

  /**
   * ログイン種別詳細
   * @return ログイン種別詳細
   */
  @Override
  public SSOLoginTypeDetail getLoginTypeDetail() {
    return SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN;
  }

  /**
   * ログイン失敗の処理
   */
  @Override
  public void onLoginFailure(YJLoginException yJLoginException) {
    completeLogin(true, false, null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate runs, so the flag is already false for anything the base onCreate
    // does with it.
    sendConfirmationOnCreate = false;
    super.onCreate(savedInstanceState);
    // Checked before Uri.parse, which needs a non-null string; without a URI there is nothing to
    // authorize.
    if (getIntent().getDataString() == null) {
      LevelLogger.logInfo("ChromeZeroTapLoginActivity", "URI is null");
      completeLogin(true, false, null);
      return;
    }
    Uri uri = Uri.parse(getIntent().getDataString());

    String storedSv = DataUtils.getSessionId();
    try {
      String customUriScheme = YJLoginManager.getInstance().getCustomUriScheme();
      // Parsing compares the URI against the custom scheme and the stored session id; a mismatch
      // or error surfaces as AuthorizationException and lands in the catch below.
      AuthorizationResult checkedAuthorizationResult = LoginWebActivity.parseAuthorizationResult(uri, customUriScheme, storedSv);
      AuthorizationController authorizationController = new AuthorizationController(this, this, "none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
      authorizationController.onAuthorizationResult(checkedAuthorizationResult);
    } catch (AuthorizationException e) {
      LevelLogger.logInfo("ChromeZeroTapLoginActivity", e.getMessage());
      completeLogin(true, false, null);
    }
  }
}
