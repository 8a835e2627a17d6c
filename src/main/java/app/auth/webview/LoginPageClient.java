/*
 * Runs the login flow inside a LoginWebController's WebView and shares that controller's finished
 * flag. A URL starting with the custom URI scheme is parsed and passed to completeLogin, or to
 * finishWithError if parsing throws. The finished flag lets only the first of onPageStarted and
 * shouldOverrideUrlLoading act on it. Other schemes and pages outside the login hosts go to
 * another app, and load or certificate failures replace the WebView with an error view.
 */
package app.auth.webview;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.data.LevelLogger;
import util.LauncherUtils;
import jp.co.weltalin.cybevio.core.oauth2.AuthorizationException;
import jp.co.weltalin.cybevio.sso.api.authorization.AuthorizationResult;
import webutil.QueryParser;

public class LoginPageClient extends WebViewClient {
	public final LoginWebController host;

	public LoginPageClient(LoginWebController host) {
		this.host = host;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Clears back history once either verification page loads, so back navigation cannot
		// return to the pages before it.
		if (url.startsWith("https://login.weltalin.co.jp/config/login_verify2")
			|| url.startsWith("https://carrier.login.weltalin.co.jp/softbank/confirmation/yid")) {
			view.clearHistory();
		}

		// Loading stops when the grant page finishes, and it stops for every page once the flow
		// has finished.
		if (url.startsWith("https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/grant")) {
			view.stopLoading();
		}

		if (host.finished) {
			view.stopLoading();
		}
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap icon) {
		String str = host.loginManager.getCustomUriScheme();
		if (str != null && url.startsWith(str) && !host.finished) {
			// Set before parsing, so a second callback for the same redirect returns early instead
			// of reporting again.
			host.finished = true;
			try {
				String nonce = jp.co.weltalin.cybevio.data.util.DataUtils.getSessionId();
				Uri uri = Uri.parse(url);
				AuthorizationResult result = LoginWebActivity.parseAuthorizationResult(uri, str, nonce);
				LoginWebController.completeLogin(host, result);
			} catch (AuthorizationException e2) {
				host.finishWithError(e2.getError());
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (host.finished) {
			return;
		}
		// Code 999 shows the unknown-error retry text when the device is online; code 0 shows the
		// not-connecting text.
		boolean online = LauncherUtils.isOnline(host.activity.getApplicationContext());
		LoginWebController.showErrorView(host, online ? 999 : 0);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// An invalid-date certificate gets view 2, which has a date-settings button; any other
		// certificate error gets view 0.
		if (error.hasError(SslError.SSL_DATE_INVALID)) {
			LoginWebController.showErrorView(host, 2);
		} else {
			LoginWebController.showErrorView(host, 0);
		}
		Handler sSOHandler = host.ssoSession;
		sSOHandler.sendMessage(sSOHandler.obtainMessage(2));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (host.finished) {
			return true;
		}
		String str = host.loginManager.getCustomUriScheme();
		if (str != null && url.startsWith(str)) {
			host.finished = true;
			try {
				String nonce = jp.co.weltalin.cybevio.data.util.DataUtils.getSessionId();
				Uri uri = Uri.parse(url);
				AuthorizationResult result = LoginWebActivity.parseAuthorizationResult(uri, str, nonce);
				LoginWebController.completeLogin(host, result);
			} catch (AuthorizationException e3) {
				host.finishWithError(e3.getError());
			}
			return true;
		}
		// Non-web schemes go to another app. When no app can open them, the flow is marked
		// finished, error view 1 is shown, and the default WebViewClient handling decides the
		// return value.
		if (!url.startsWith("http:") && !url.startsWith("https:")) {
			try {
				LoginWebController.openExternalUrl(host, url);
				return true;
			} catch (ActivityNotFoundException e2) {
				host.finished = true;
				LevelLogger.logWarn("l", "OTP app is not installed.");
				LoginWebController.showErrorView(host, 1);
				return super.shouldOverrideUrlLoading(webView, url);
			}
		}
		// stayInWebView needs all three conditions: the URL matches one of the two login host
		// patterns, sp_browser is absent or not "1", and the URL is not the forgotten-account
		// page. For example, a login-host URL with sp_browser=1 is opened in another app.
		QueryParser queryParser = new QueryParser(url);
		// Login-related pages stay in the WebView; everything else is opened externally.
		boolean stayInWebView = (url.matches("https://([\\w-]+\\.)*(login|edit|accounts|id|rdsig|mail)\\.yahoo\\.co\\.jp.*")
			|| queryParser.url.matches("(http|https)://([\\w-]+\\.)*(whitecloud|softbank)(\\.ne)?\\.jp.*"))
			&& (!queryParser.params.containsKey("sp_browser") || !queryParser.params.get("sp_browser").equals("1"))
			&& !queryParser.url.startsWith("https://account.edit.weltalin.co.jp/forgot_acct");
		if (!stayInWebView) {
			LoginWebController.openExternalUrl(host, url);
			return true;
		}
		// This check comes after the host filter, so the error page ends the flow only when it
		// would otherwise stay in the WebView.
		if (queryParser.url.startsWith("https://login.weltalin.co.jp/passport/v1/error")) {
			host.finishWithError("passport_error");
			return true;
		}
		return super.shouldOverrideUrlLoading(webView, url);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		if (host.finished) {
			return;
		}
		int errorCode = error.getErrorCode();
		LevelLogger.logWarn("l", "Received Error: errorCode=" + errorCode + " url=" + request.getUrl());
		// Every error is logged, but only main-frame failures replace the page with an error view.
		if (!request.isForMainFrame()) {
			return;
		}
		boolean online = LauncherUtils.isOnline(host.activity.getApplicationContext());
		LoginWebController.showErrorView(host, online ? 999 : 0);
	}
}
