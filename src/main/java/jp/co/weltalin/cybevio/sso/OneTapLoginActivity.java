/*
 * Login activity that first tries a token login from the "token" and "snonce" intent extras and
 * falls back to the authorization flow. With both extras, it stores the snonce in
 * YJLoginManager.extraParam and runs TokenLoginHelper with this as AuthListener; otherwise, after
 * an auth error, or after a login failure with "interaction_required", it starts
 * AuthorizationController with an empty response type. A retry uses "none". loginTask holds the
 * current controller, whose WebView onDestroy tears down and the back key navigates.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.YJLoginManager;

import app.data.LevelLogger;

import tokenlogin.AuthListener;
import tokenlogin.TokenLoginHelper;

public class OneTapLoginActivity extends BaseLoginActivity implements
        AuthListener {

    /**
     * Replaced on each startLogin call, so onDestroy and onKeyUp act on the most recent
     * controller.
     */
    public AuthorizationController loginTask;

    @Override
    public void onLoginStart() {
        completeLogin(true, true, null);
    }

    @Override
    public SSOLoginTypeDetail getLoginTypeDetail() {
        return SSOLoginTypeDetail.REQUEST_LOGIN;
    }

	public final void startLogin(String responseType) {
		loginTask = new AuthorizationController(this, this, responseType, getLoginTypeDetail());
		loginTask.startAuthorization();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		getApplicationContext();
		TokenLoginHelper helper = new TokenLoginHelper();
		Intent intent = getIntent();
		String sharedIdToken = intent.getStringExtra("token");
		String snonce = intent.getStringExtra("snonce");
		// Both extras are needed; with either missing the token login is skipped.
		if (snonce != null && sharedIdToken != null) {
			YJLoginManager.getInstance().extraParam = snonce;
			helper.authListener = this;
			helper.start(this, sharedIdToken, snonce, getLoginTypeDetail());
		} else {
			LevelLogger.logError("OneTapLoginActivity", "1tap fail. sharedIdToken is nothing.");
			startLogin("");
		}
	}

    @Override
    public void onAuthRetry() {
        startLogin("none");
    }

    @Override
    public void onAuthError(String message) {
        Toast.makeText(this, "ログインできませんでした", Toast.LENGTH_LONG).show();
        startLogin("");
    }

	@Override
	public void onLoginFailure(YJLoginException e) {
		String errorCode = e.getErrorCode();
		if ("interaction_required".equals(errorCode)) {
			startLogin("");
		} else {
			completeLogin(true, false, null);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();

		WebView webView = loginTask != null ? loginTask.getWebView() : null;
		if (webView == null) {
			return;
		}

		// The WebView is detached from its parent, stopped and cleared before destroy is called.
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.stopLoading();
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView webView = loginTask != null ? loginTask.getWebView() : null;
            if (webView == null) {
                return false;
            }
			if (webView.canGoBack()) {
                View networkErrorView = findViewById(R.id.appsso_webview_network_error);
                // While the network error view is showing, back closes the activity instead of
                // going back in the WebView history.
                if (networkErrorView != null && networkErrorView.getVisibility() == View.VISIBLE) {
                    OneTapLoginActivity.this.finish();
                } else {
				    webView.goBack();
                }
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

}
