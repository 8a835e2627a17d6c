/*
 * Interface grouping analytics hooks that take a Context or an Activity: setup, activity start and
 * stop reporting, screen and event pushes, install-referrer handling, and access to a
 * UserEventTracker. The interface itself sets no order of calls.
 */
package com.quabevik.aqua.launcher.app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quabevik.common.analytics.UserEventTracker;

public interface AnalyticsController {
	void setupAnalytics(Context context);
	void reportActivityStart(final Activity activity);
	void reportActivityStop(final Activity activity);
	void pushScreenName(Context context, String screenName);
	void sendEvent(Context context, String category, String action, String label, long value);
	void onReferrerReceived(Context context, String referrer);
	Intent createCampaignDevliveryIntent(Context context, Intent intent);
	UserEventTracker getUserEventTracker(Context context);
}
