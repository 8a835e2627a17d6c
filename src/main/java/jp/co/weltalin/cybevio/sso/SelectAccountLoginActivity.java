/*
 * Login screen for choosing another account. After creation it starts an authorization with the
 * select_account mode, and each login callback ends the screen through completeLogin.
 */
package jp.co.weltalin.cybevio.sso;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

public class SelectAccountLoginActivity extends BaseLoginActivity {

    /**
     * Null until onPostCreate creates it.
     */
    public AuthorizationController loginHelper;

    @Override
    public SSOLoginTypeDetail getLoginTypeDetail() {
        return SSOLoginTypeDetail.LOGIN_ANOTHER_ACCOUNT;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        WebView webView = loginHelper.getWebView();
        if (webView != null) {
            // Back steps back through the login web page while it has history; otherwise normal
            // key handling applies.
            if ( (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onLoginStart() {
        completeLogin(true, true, null);
    }

    @Override
    public void onTokenReceived(String nonce) {
        // Only token receipt sets RESULT_OK; callers using request code 1000 here close on any
        // result.
        setResult(RESULT_OK);
        completeLogin(true, true, nonce);
    }

    @Override
    public void onLoginFailure(YJLoginException e) {
        completeLogin(true, false, null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        loginHelper = new AuthorizationController(this, this,
            "select_account", SSOLoginTypeDetail.LOGIN_ANOTHER_ACCOUNT);
        // The service URL extra becomes the login hint; it is set before startAuthorization
        // starts.
        loginHelper.loginHint = getIntent().getStringExtra("jp.co.weltalin.cybevio.EXTRA_SERVICE_URL");
        loginHelper.startAuthorization();
    }
}
