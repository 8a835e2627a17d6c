/*
 * AppCompatActivity variant of the same delegation: both methods go to one
 * ActivityResultTemplateImpl bound to this activity, which keeps the callback for each request. A
 * subclass that overrides onActivityResult must still reach this method, or its callbacks never
 * run.
 */
package com.quabevik.common.art;

import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;

public class ActivityResultTemplateAppCompatActivity extends AppCompatActivity
		implements ActivityResultTemplate {
	private com.quabevik.common.art.ActivityResultTemplateImpl impl = new com.quabevik.common.art.ActivityResultTemplateImpl(this);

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
