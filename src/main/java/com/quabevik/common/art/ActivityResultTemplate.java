/*
 * Starts an activity for a result and routes that result to a callback.
 */
package com.quabevik.common.art;

import android.content.Intent;

public interface ActivityResultTemplate {
	PendingActivityResult startActivityForResultTemplate(
			Intent intent, int requestCode, ActivityResultCallback callback);
}
