/*
 * Forwards WebView load progress to the controller's progress handler as messages: what 2 at 100
 * percent and what 1 for any other value.
 */
package app.auth.webview;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class LoginChromeClient extends WebChromeClient {
	public final LoginWebController host;

	public LoginChromeClient(LoginWebController host) {
		super();
		this.host = host;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Each progress callback sends one message, so what 1 can be sent many times during a
		// single load.
		if (newProgress == 100) {
			Handler sSOHandler = host.ssoSession;
			sSOHandler.sendMessage(sSOHandler.obtainMessage(2));
		} else {
			Handler sSOHandler = host.ssoSession;
			sSOHandler.sendMessage(sSOHandler.obtainMessage(1));
		}
	}
}
