/*
 * Delayed task that re-enables a view; disableViewTemporarily posts it one second after disabling
 * that view.
 */
package app.auth.webview;

import android.view.View;

public class EnableViewRunnable implements Runnable {
	public final View view;

	public EnableViewRunnable(LoginWebController host, View view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.setEnabled(true);
	}
}
