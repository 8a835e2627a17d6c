/*
 * Rotate listener tied to a login controller; ResumeTimersRunnable reaches the WebView through its
 * host field.
 */
package app.auth.webview;

import jp.co.weltalin.cybevio.sso.LinearLayoutWithListener;

public class LinearLayoutListener implements LinearLayoutWithListener.RotateListener {
	public final LoginWebController host;

	public LinearLayoutListener(LoginWebController host) {
		this.host = host;
	}
}
