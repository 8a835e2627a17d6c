/*
 * Click handler for the install button on error view 1. After briefly disabling the button, it
 * opens the market: details URI through host.activity. If no activity can handle that URI, it
 * shows a short toast instead.
 */
package app.auth.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

public class OtpInstallClickListener implements View.OnClickListener {
	public final LoginWebController host;

	public OtpInstallClickListener(LoginWebController host2) {
		this.host = host2;
	}

	@Override
	public void onClick(View view) {
		LoginWebController.disableViewTemporarily(host, view);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=jp.co.weltalin.android.yjotp"));
			host.activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(host.activity.getApplicationContext(),
				"Google Play\u30b9\u30c8\u30a2\u3092\u6709\u52b9\u5316\u3057\u3066\u304f\u3060\u3055\u3044\u3002", Toast.LENGTH_SHORT).show();
		}
	}
}
