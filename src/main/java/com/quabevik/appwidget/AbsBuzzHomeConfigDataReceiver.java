/*
 * Forwards only broadcasts that BuzzConfigDataHelper accepts as processable, passing each to a
 * helper that reports back to this receiver as its listener. Other intents are ignored.
 */
package com.quabevik.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.buzz.AbsBuzzConfigDataProvider;
import android.content.buzz.BuzzConfigDataHelper;

public abstract class AbsBuzzHomeConfigDataReceiver extends BroadcastReceiver implements BuzzConfigDataHelper.ConfigDataListener {
	private static final String TAG = AbsBuzzConfigDataProvider.class.getSimpleName();
	private static final boolean DEBUG = false;
	private BuzzConfigDataHelper helper;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (BuzzConfigDataHelper.isProcessableIntent(intent)) {
			// The helper is built on the first processable intent and then kept in the field for
			// later calls on the same instance.
			if (helper == null) {
				helper = new BuzzConfigDataHelper();
				helper.setListener(this);
			}
			helper.processIntent(context, this, intent);
		}
	}
}
