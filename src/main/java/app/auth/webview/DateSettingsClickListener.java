/*
 * Click handler for the button on the invalid-date error view. After briefly disabling the button,
 * it opens the system date settings screen through the host's activity.
 */
package app.auth.webview;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

public class DateSettingsClickListener implements View.OnClickListener {
	public final LoginWebController host;

	public DateSettingsClickListener(LoginWebController host2) {
		this.host = host2;
	}

	@Override
	public void onClick(View view) {
		LoginWebController.disableViewTemporarily(host, view);
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_DATE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Requires host.activity, which completeLogin and finishWithError set to null.
		host.activity.startActivity(intent);
	}
}
