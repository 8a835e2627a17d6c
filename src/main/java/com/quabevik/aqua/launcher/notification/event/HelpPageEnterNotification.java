/*
 * Builds and posts a one-time notification that opens the help page, timed from the first-install
 * time kept in FenrevioServiceNotiState. TimeConditionalEventDispatcher.addEvent reads
 * getTriggerAtTime to set the alarm, and its onReceive later calls onEvent. onEvent posts the
 * notification, sends an analytics event and then records in the same shared state that the help
 * page was entered.
 */
package com.quabevik.aqua.launcher.notification.event;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.format.Time;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.IntentController;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.common.analytics.EasyTracker;

import java.util.Calendar;

public class HelpPageEnterNotification extends TimeConditionalEvent {
	private static final int NOTIFICATION_FIRE_HOUR = 20; // 0 - 23 , 0 : 12am, 1 : 01am...
	private static final int NOTIFICATION_FIRE_MINUTE = 0;
	private static final int NOTIFICATION_FIRE_DATE = 1; 

	/**
	 * Returns an absolute wall-clock time in milliseconds. A resource value of 0 selects a fixed
	 * time of day; any other value is an offset in milliseconds added to the install time.
	 * Example: install at 14:35:12 with value 0 gives 20:00:12 on the next day, because only the
	 * hour and minute are overwritten and the seconds and milliseconds of the install time remain.
	 */
	@Override
	public long getTriggerAtTime() {
		long notifiationTimeHelpPage = LauncherApplication.getInstance().getResources().getInteger(R.integer.notifiation_time_help_page);
		if (notifiationTimeHelpPage == 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(FenrevioServiceNotiState.getInstance().getFirstInstalledTime());
			calendar.set(Calendar.HOUR_OF_DAY, NOTIFICATION_FIRE_HOUR);
			calendar.set(Calendar.MINUTE, NOTIFICATION_FIRE_MINUTE);
			// The day is added after the time of day is set, so the result is always the evening
			// after the install day, even when the install was after 20:00.
			calendar.add(Calendar.DATE, NOTIFICATION_FIRE_DATE) ;
			return calendar.getTimeInMillis();
		} else {
			return FenrevioServiceNotiState.getInstance().getFirstInstalledTime() + notifiationTimeHelpPage;
		}
		
	}
	
	@Override
	public void onEvent() {
		final LauncherApplication application = LauncherApplication.getInstance();
		Context context = application;
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		IntentController intentController = application.getControllerLoader().createIntentController();
		Intent goHelpIntent = intentController.createNotificationHelpPageIntent(context);
		// Request code 0 together with the same intent means a later call refers to the same
		// pending intent. FLAG_CANCEL_CURRENT replaces it with a new one, and FLAG_UPDATE_CURRENT
		// keeps it and replaces its extras.
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			pendingIntent = PendingIntent.getActivity(context, 0, goHelpIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(context, 0, goHelpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		
		Notification n;
		// Expanded styles need Jelly Bean or later, so older devices get a plain title and text
		// with no inbox lines, no large icon and no priority.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			n = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(context.getResources().getString(R.string.notification_title_go_help))
			.setTicker(context.getResources().getString(R.string.notification_ticker_go_help))
			.setContentText(context.getResources().getString(R.string.notification_message_go_help))
			.setContentIntent(pendingIntent)
			.build();
		} else {
			NotificationCompat.InboxStyle inBoxstyle = new NotificationCompat.InboxStyle();
			inBoxstyle.setBigContentTitle(context.getResources().getString(R.string.notification_inbox_title_go_help));
			inBoxstyle.addLine(context.getResources().getString(R.string.notification_inbox_line1_go_help));
			inBoxstyle.addLine(context.getResources().getString(R.string.notification_inbox_line2_go_help));
			inBoxstyle.addLine(context.getResources().getString(R.string.notification_inbox_line3_go_help));
			inBoxstyle.setSummaryText(context.getResources().getString(R.string.notification_inbox_message_go_help));
		
			n = new NotificationCompat.Builder(context)
			.setContentTitle(context.getResources().getString(R.string.notification_title_go_help))
	        .setContentText(context.getResources().getString(R.string.notification_message_go_help))
	        .setSmallIcon(R.drawable.notification_icon)
	        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
	        .setPriority(NotificationCompat.PRIORITY_MAX)
	        .setTicker(context.getResources().getString(R.string.notification_ticker_go_help))
	        .setStyle(inBoxstyle)
	        .setContentIntent(pendingIntent)
	        .build();
		}
		
		// no lights, sound or vibration between midnight and 9am
		Time time = new Time();
        time.set(System.currentTimeMillis());
        // The hour runs from 0 to 23, so hours 0 to 8 cover 00:00 to 08:59. Clearing defaults
        // outside that window is not needed because the builder output is ORed with DEFAULT_ALL.
        if(time.hour >= 0 && time.hour <= 8) {
        	n.defaults = 0;
        } else {
        	n.defaults |= Notification.DEFAULT_ALL;
        }
        	n.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // The fixed id 4 makes a repeated call replace the shown notification rather than add a
        // second one.
        nm.notify(4, n);
        EasyTracker.sendEvent(context, "noti_help", "display", "noti_page");
        
        // This runs after the notification is posted and tracked, so the state marks the event
        // done only once it has been shown.
        FenrevioServiceNotiState.getInstance().setHelpPageEntered();
	}

}
