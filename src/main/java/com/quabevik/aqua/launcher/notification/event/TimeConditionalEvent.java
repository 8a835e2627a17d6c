package com.quabevik.aqua.launcher.notification.event;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.LauncherApplication;

/**
 * An event that TimeConditionalEventDispatcher schedules with AlarmManager. Its tag is the simple
 * class name (FenrevioServiceNotiState removes HelpPageEnterNotification by that name) and travels
 * as the alarm intent's data, by which the dispatcher finds the event again.
 */
public abstract class TimeConditionalEvent {

	public abstract long getTriggerAtTime();

	public abstract void onEvent();

	public boolean isRepeated() {
		return false;
	}

	/**
	 * Only read for a repeated event.
	 */
	public long getIntervalTime() {
		return 0;
	}

	public String getEventTag() {
		return getClass().getSimpleName();
	}

	/**
	 * The same tag gives an equal PendingIntent, so the dispatcher can cancel what it set.
	 */
	public PendingIntent getOperation() {
		Context context = LauncherApplication.getInstance();
		Intent intent = new Intent(context, TimeConditionalEventDispatcher.class)
				.setAction(TimeConditionalEventDispatcher.ACTION_NOTIFICATION_ALARM)
				.setData(Uri.parse(getEventTag()));
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
