package com.quabevik.common.art;

import android.content.Intent;
import android.preference.PreferenceActivity;

public class ActivityResultTemplatePreferenceActivity extends PreferenceActivity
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
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// No subclass shows a fragment of its own, so none named in an intent is accepted.
		return false;
	}
}
