/*
 * Plain Activity base that hands request starts and every onActivityResult to its own
 * ActivityResultTemplateImpl. Subclasses get a callback for each request by extending it rather
 * than overriding onActivityResult.
 */
package com.quabevik.common.art;

import android.app.Activity;
import android.content.Intent;

public class ActivityResultTemplateActivity extends Activity
		implements ActivityResultTemplate {
	private ActivityResultTemplateImpl impl = new ActivityResultTemplateImpl(this);
	
	@Override
	public PendingActivityResult startActivityForResultTemplate(Intent intent,
			int requestCode, ActivityResultCallback callback) {
		return impl.startActivityForResultTemplate(intent, requestCode, callback);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		impl.onActivityResult(requestCode, resultCode, data);
	}
}
