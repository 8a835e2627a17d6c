/*
 * Receives the outcome of a request started through ActivityResultTemplate.
 */
package com.quabevik.common.art;

import android.content.Intent;

public interface ActivityResultCallback {
	void onResultOK(int requestCode, int resultCode, Intent data);
	void onResultCancelled(int requestCode, Intent data);
}
