/*
 * Routes every page load in the web view through a delegate HomepackbuzzWebView and gives
 * subclasses empty hooks for load, session and page events. The delegate field must be set before
 * the first navigation or certificate error: navigation throws IllegalStateException without it,
 * and the certificate-error path needs its Context to build the dialog. Older string-based load
 * errors are wrapped in a WebViewErrorException and handed to onLoadError. A certificate error
 * shows a Japanese alert naming the cause, then falls through to the base WebViewClient, which
 * cancels the load.
 */
package com.quabevik.aqua.homepackbuzz.client.android;

import android.app.AlertDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quabevik.aqua.homepackbuzz.client.HomepackbuzzClient;

import app.deviceid.DialogCancelListener;
import app.deviceid.DialogOkListener;
import app.deviceid.HomepackbuzzWebView;

import java.text.SimpleDateFormat;

public class HomepackbuzzWebViewClient extends WebViewClient {
	
	/**
	 * Read once when the class is initialised, so later changes to the web view's logging flag are
	 * not seen here.
	 */
	private static final boolean LOG_ENABLED = HomepackbuzzWebView.loggingEnabled;

	/**
	 * Public and mutable. It is assigned from outside after construction and must be non-null
	 * before any navigation or certificate error reaches this client.
	 */
	public HomepackbuzzWebView delegate;
	public final HomepackbuzzClient listener;
	
	public HomepackbuzzWebViewClient(final HomepackbuzzClient listener) {
		super();
		this.listener = listener;
	}


	/**
	 * The request-based overload only forwards the URL string, so both WebView entry points follow
	 * the single rule in the String overload.
	 */
	@Override public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest req) {
		return shouldOverrideUrlLoading(webView, req.getUrl().toString());
	}

	/**
	 * Final, so a subclass cannot bypass the delegate. The boolean the delegate returns goes
	 * straight back to the WebView, where true means the WebView does not load the URL itself.
	 */
	@Override public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		if (null == delegate) throw new IllegalStateException("WebViewClient is not set to HomepackbuzzWebView.");
		return delegate.loadUrlWithHeaders(true, url, null);
	}

	// Overridable callbacks; they do nothing by default.
	public boolean shouldOverrideCustomUrl(final WebView view, final String url, final String guestKey) {
		return false;
	}


	public void onLoadBegin(final WebView view) {
	}

	
	public void onLoginCompleted(final WebView view) {
	}
	
	public void onLoadProgress(final WebView view) {
	}
	
	public void onLoadError(final WebView view, final Throwable t) {
	}
	
	public void onSessionReset() {
	}
	
	public void onPageShown(final WebView view) {
	}

	public void onPageHidden(final WebView view) {
	}

	public void onLoadCancelled(final WebView view) {
	}
	
	
	/**
	 * Final, so subclasses see these errors only through onLoadError. The exception is built and
	 * passed along but never thrown.
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		onLoadError(view, new WebViewErrorException(errorCode, description, failingUrl));
	}
	
	/**
	 * Carries the three raw values of a load error. It is built with no message, so getMessage is
	 * null and toString is where the fields show up.
	 */
	public static class WebViewErrorException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final int errorCode;
		private final String description;
		private final String failingUrl;
		public WebViewErrorException(int errorCode, String description, String failingUrl) {
			super();
			this.errorCode = errorCode;
			this.description = description;
			this.failingUrl = failingUrl;
		}
		public String getDescription() {
			return description;
		}
		public int getErrorCode() {
			return errorCode;
		}
		public String getFailingUrl() {
			return failingUrl;
		}
		@Override
		public String toString() {
			// For example, code 5, description "x" and URL "u" produce the superclass text
			// followed by "[errorCode = 5, description = x, failingUrl = u]".
			return super.toString()+"[errorCode = "+errorCode +", description = "+description +", failingUrl = "+failingUrl + "]";
		}
		
	}
	
	@Override
	public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
		final SslCertificate cert = error.getCertificate();
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		final StringBuilder builder = new StringBuilder("サイトのセキュリティ証明書が信頼できません。接続を終了しました。\n\n エラーの原因\n");
		// Only the primary error picks the message. Any other error that the SslError also holds
		// is not reported.
		switch(error.getPrimaryError()) {
		case SslError.SSL_NOTYETVALID:
			builder.append("証明書はまだ有効ではありません\n\n 開始時刻=");
			builder.append(dataFormat.format(cert.getValidNotBeforeDate()));
			break;

		case SslError.SSL_EXPIRED:
			builder.append("証明書の有効期限が切れています。\n\n 終了時刻=");
			builder.append(dataFormat.format(cert.getValidNotAfterDate()));
			break;

		case SslError.SSL_IDMISMATCH:
			builder.append("ホスト名が一致しません。\n\nCN=");
			builder.append(cert.getIssuedTo().getCName());
			break;

		case SslError.SSL_UNTRUSTED:
			builder.append("証明書を発行した認証局が信頼できません\n\n 認証局\n");
			builder.append(cert.getIssuedBy().getDName());
			break;

		default:
			builder.append("原因不明のエラーが発生しました");
			break;
		}
		
		// Both dialog listeners receive this client, so their reactions can reach the hooks above.
		final DialogOkListener okListener = new DialogOkListener(this);
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(delegate.getContext());
		final AlertDialog dialog = alertBuilder.setTitle("SSL 接続エラー")
				.setMessage(builder.toString())
				.setPositiveButton("OK", okListener)
				.setOnCancelListener(new DialogCancelListener(this))
				.create();
		// show() does not wait for the user. The base call below runs at once, so the load is
		// cancelled whichever way the dialog is closed.
		dialog.show();
		
		super.onReceivedSslError(view, handler, error);
	}
	
	
}
