/*
 * A standalone WebViewClient that watches for the custom-scheme redirect and reports it to its
 * listener without showing any error view. The constructor arms a 10-second timer, and if nothing
 * has set finished by then, the flow ends with a null error. Any load or certificate error before
 * that point also ends the flow with a null error. The finished flag makes the first outcome win.
 */
package app.auth.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import app.data.LevelLogger;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.oauth2.AuthorizationException;
import jp.co.weltalin.cybevio.sso.api.authorization.AuthorizationResult;

public class LoginWebViewClient extends WebViewClient {
	public static final String TAG = LoginWebViewClient.class.getSimpleName();

	public LoginListener listener;
	public YJLoginManager loginManager;
	public boolean finished;

	public LoginWebViewClient(LoginListener listener) {
		this.listener = listener;
		this.loginManager = YJLoginManager.getInstance();

		finished = false;

		// The timer is never cancelled; it relies on finished already being true so that it does
		// nothing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!finished) {
					finished = true;
					LevelLogger.logError(TAG, "An unexpected error or timeout erorr has occurred.");
					finishWithResult((String) null);
				}
			}
		}, 10000L);
	}

	/**
	 * Marks the flow finished, reports error through onAuthorizationError, then drops the
	 * listener; the listener must be an AuthorizationController.
	 */
	public final void finishWithResult(@Nullable String error) {
		finished = true;
		((jp.co.weltalin.cybevio.sso.AuthorizationController) listener).onAuthorizationError(error);
		listener = null;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (url.startsWith("https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/grant")) {
			view.stopLoading();
		}
		if (finished) {
			view.stopLoading();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		String customUriScheme = loginManager.getCustomUriScheme();
		// On success the listener gets onAuthorizationResult and is then dropped. A parse failure
		// goes through finishWithResult with the exception's error.
		if (customUriScheme != null && url.startsWith(customUriScheme) && !finished) {
			finished = true;
			try {
				String nonce = jp.co.weltalin.cybevio.data.util.DataUtils.getSessionId();
				Uri uri = Uri.parse(url);
				AuthorizationResult result = LoginWebActivity.parseAuthorizationResult(uri, customUriScheme, nonce);
				((jp.co.weltalin.cybevio.sso.AuthorizationController) listener).onAuthorizationResult(result);
				listener = null;
			} catch (AuthorizationException e2) {
				finishWithResult(e2.getError());
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (finished) {
			return;
		}
		finishWithResult((String) null);
	}

	/**
	 * Certificate errors show nothing to the user here; they end the flow with a null error.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if (finished) {
			return;
		}
		finishWithResult((String) null);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		if (finished) {
			return;
		}
		finishWithResult((String) null);
	}
}
