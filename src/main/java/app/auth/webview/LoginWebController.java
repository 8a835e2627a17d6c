/*
 * Holds the state that one WebView login shares with its clients and click listeners, including
 * the finished flag they set. completeLogin and finishWithError each notify the listener and then
 * clear the listener, the activity and the layout's rotate listener. Helpers that use
 * host.activity therefore work only before that point. showErrorView hides the WebView and fills
 * the error panel according to a numeric code.
 */
package app.auth.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.sso.LinearLayoutWithListener;
import jp.co.weltalin.cybevio.sso.api.authorization.AuthorizationResult;

@SuppressLint("SetJavaScriptEnabled")
public class LoginWebController {
	public Activity activity;

	public LoginListener listener;

	public YJLoginManager loginManager;

	public WebView webView;

	public LinearLayoutWithListener linearLayout;

	public jp.co.weltalin.cybevio.sso.ProgressDialogHandler ssoSession;

	public boolean finished;

	public static final int NO_ERROR;

	static {
		NO_ERROR = 0;
	}

	/**
	 * Only the activity and the progress handler are set here. listener, loginManager, webView and
	 * linearLayout must be assigned before the clients use them.
	 */
	public LoginWebController(FragmentActivity activity) {
		ssoSession = new jp.co.weltalin.cybevio.sso.ProgressDialogHandler();

		this.activity = activity;
		ssoSession.activity = activity;
	}

	/**
	 * Disables view at once and posts EnableViewRunnable to re-enable it after 1000 ms, so repeat
	 * taps within that second are ignored. new Handler() needs a looper on the calling thread.
	 */
	public static void disableViewTemporarily(LoginWebController host, View view) {
		view.setEnabled(false);

		new Handler().postDelayed(new EnableViewRunnable(host, view), 1000L);
	}

	/**
	 * A listener, when set, must be an AuthorizationController because of the cast. The fields are
	 * cleared afterwards, so a second call notifies nobody and later helpers find host.activity
	 * null.
	 */
	public static void completeLogin(LoginWebController host, @Nullable AuthorizationResult result) {
		if (host.listener != null) {
			((jp.co.weltalin.cybevio.sso.AuthorizationController) host.listener).onAuthorizationResult(result);
		}
		if (host.linearLayout != null) {
			host.linearLayout.rotateListener = null;
		}
		host.listener = null;
		host.activity = null;
		host.ssoSession.activity = null;
	}

	public static void openExternalUrl(LoginWebController host, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK together with MULTIPLE_TASK starts the viewer in a new task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		host.activity.startActivity(intent);
	}

	public static void showErrorView(LoginWebController host, int errorCode) {
		View networkErrorView = host.activity.findViewById(R.id.appsso_webview_network_error);
		TextView errorTitle = host.activity.findViewById(R.id.appsso_error_title);
		TextView errorDescription = host.activity.findViewById(R.id.appsso_error_description);
		Button errorBtn = host.activity.findViewById(R.id.appsso_error_btn);
		TextView backLink = host.activity.findViewById(R.id.appsso_webview_back_link);
		backLink.setOnClickListener(new BackClickListener(host));

		host.webView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.VISIBLE);
		// Code 0 means not connecting. Code 1 means the OTP app is missing and shows an install
		// button. Code 2 means an invalid device date and shows a settings button. Code 999 is an
		// unknown error with retry text. Any other code changes only the visibility set above.
		switch (errorCode) {
			case 0:
				errorTitle.setText(R.string.appsso_network_not_connecting_error_title);
				errorDescription.setVisibility(View.VISIBLE);
				errorDescription.setText(R.string.appsso_network_not_connecting_error_description);
				break;
			case 1:
				errorTitle.setText(R.string.appsso_otp_not_installed_error_title);
				errorBtn.setVisibility(View.VISIBLE);
				errorBtn.setText(R.string.appsso_install_otp_error_button);
				errorBtn.setOnClickListener(new OtpInstallClickListener(host));
				break;
			case 2:
				errorTitle.setText(R.string.appsso_date_invalid_error_title);
				errorDescription.setVisibility(View.VISIBLE);
				errorDescription.setText(R.string.appsso_date_invalid_error_description);
				errorBtn.setVisibility(View.VISIBLE);
				errorBtn.setText(R.string.appsso_date_invalid_error_button);
				errorBtn.setOnClickListener(new DateSettingsClickListener(host));
				break;
			case 999:
				errorTitle.setText(R.string.appsso_unknown_error_title);
				errorDescription.setVisibility(View.VISIBLE);
				errorDescription.setText(R.string.appsso_webview_login_retry);
				break;
		}
	}

	/**
	 * Does the same teardown as completeLogin, except that error, which may be null, goes to
	 * onAuthorizationError.
	 */
	public final void finishWithError(@Nullable String error) {
		if (listener != null) {
			((jp.co.weltalin.cybevio.sso.AuthorizationController) listener).onAuthorizationError(error);
		}
		if (linearLayout != null) {
			linearLayout.rotateListener = null;
		}
		this.listener = null;
		this.activity = null;
		ssoSession.activity = null;
	}
}
