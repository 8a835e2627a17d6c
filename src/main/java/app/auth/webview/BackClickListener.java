/*
 * Click handler for the error view's back link: it briefly disables the clicked view, then ends
 * the login with "network_error".
 */
package app.auth.webview;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
	public final LoginWebController host;

	public BackClickListener(LoginWebController host) {
		this.host = host;
	}

	@Override
	public void onClick(View view) {
		LoginWebController.disableViewTemporarily(host, view);
		host.finishWithError("network_error");
	}
}
