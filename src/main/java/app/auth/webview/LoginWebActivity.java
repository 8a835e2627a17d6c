/*
 * Holds a LoginListener and the static parser that turns a redirect URI into an
 * AuthorizationResult. onCreate only builds a WebView, enables its third-party cookies and resumes
 * its timers.
 */
package app.auth.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import app.data.LevelLogger;
import app.util3.CommonUtils2;
import authresponse.AuthorizationResponse;
import authresponse.UriAuthorizationResponse;
import jp.co.weltalin.cybevio.core.oauth2.AuthorizationException;
import jp.co.weltalin.cybevio.sso.api.authorization.AuthorizationResult;

@SuppressLint("SetJavaScriptEnabled")
public class LoginWebActivity extends FragmentActivity {
	public LoginListener listener;

	public LoginWebActivity() {
		super();
	}

	public LoginWebActivity(LoginListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * Parses uri against redirectUri and nonce through UriAuthorizationResponse, then requires
	 * both code and id_token. If either is missing, the method logs it and throws
	 * AuthorizationException. service_url is not checked, so a null from its lookup goes into the
	 * result unchanged.
	 */
	public static AuthorizationResult parseAuthorizationResult(Uri uri, String redirectUri, String nonce)
		throws AuthorizationException {
		AuthorizationResponse parser = new UriAuthorizationResponse(uri, redirectUri, nonce);
		String authorizationCode = parser.parameters.get("code");
		if (authorizationCode == null) {
			LevelLogger.logError("e", "No authorization code parameter.");
			throw new AuthorizationException("No authorization code parameter.", "");
		}
		String idToken = parser.parameters.get("id_token");
		if (idToken == null) {
			LevelLogger.logError("e", "Not found id_token parameters.");
			throw new AuthorizationException("Not found id_token parameters.", "");
		}
		String serviceUrl = parser.parameters.get("service_url");
		return new AuthorizationResult(authorizationCode, idToken, serviceUrl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);

		CommonUtils2.enableThirdPartyCookies(webView, true);

		// resumeTimers acts on every WebView in the process, not only this one.
		webView.resumeTimers();
	}
}
