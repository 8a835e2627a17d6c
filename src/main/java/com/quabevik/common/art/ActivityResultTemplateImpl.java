/*
 * Maps request codes to callbacks so that each startActivityForResult gets its own handler. The
 * owning activity must forward onActivityResult here. That call removes the entry and invokes the
 * matching callback method.
 */
package com.quabevik.common.art;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultTemplateImpl implements ActivityResultTemplate {
	private static class CallbackInfo {
		ActivityResultCallback callback;
		PendingActivityResult pendingResult;

		CallbackInfo(ActivityResultCallback callback, PendingActivityResult pendingResult) {
			this.callback = callback;
			this.pendingResult = pendingResult;
		}
	}

	@SuppressLint("UseSparseArrays")
	private Map<Integer, CallbackInfo> callbacks = new HashMap<Integer, CallbackInfo>();	
	private final Activity activity;
	
	public ActivityResultTemplateImpl(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public PendingActivityResult startActivityForResultTemplate(Intent intent,
			final int requestCode, ActivityResultCallback callback) {		
		PendingActivityResult pendingResult = new PendingActivityResult() {
			@Override
			public void finish() {
				// Only finish the activity if this request is still the pending one
				CallbackInfo callbackInfo = callbacks.get(requestCode);
				if (callbackInfo != null && callbackInfo.pendingResult == this) {
					try {
						activity.finishActivity(requestCode);
					} catch (Exception e) {
					}
				}
			}
		};
		// put replaces any earlier entry with the same code. The older handle's finish then does
		// nothing, and its callback never runs.
		CallbackInfo callbackInfo = new CallbackInfo(callback, pendingResult);
		callbacks.put(requestCode, callbackInfo);
		
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// When no activity handles the intent, the callback gets onResultCancelled with null
			// data before this method returns, and the caller gets null instead of a handle.
			callbacks.remove(requestCode);
			callback.onResultCancelled(requestCode, null);
			pendingResult = null;
		}
		
		return pendingResult;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CallbackInfo callbackInfo = callbacks.remove(requestCode);
		if (callbackInfo != null) {
			ActivityResultCallback callback = callbackInfo.callback;
			// Every code other than RESULT_CANCELED counts as success, including RESULT_FIRST_USER
			// and custom codes.
			if (resultCode != Activity.RESULT_CANCELED) {			
				callback.onResultOK(requestCode, resultCode, data);
			} else {
				callback.onResultCancelled(requestCode, data);
			}
		}
	}

}
