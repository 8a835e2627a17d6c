/*
 * Keeps a process-wide table from tag to TimeConditionalEvent and sets an AlarmManager alarm for
 * each one added. When the alarm broadcast comes back, onReceive looks up the event by the
 * intent's data and runs its onEvent. addEvent, removeEvent and clearAllEvents keep the table and
 * the scheduled alarms together, cancelling an alarm whenever its entry is dropped.
 */
package com.quabevik.aqua.launcher.notification.event;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.LauncherApplication;

import java.util.HashMap;
import java.util.Iterator;

public class TimeConditionalEventDispatcher extends BroadcastReceiver {
	
	private static final String TAG = "TimeConditionalEventDispatcher";
	private static final boolean DEBUG = false;
	public static final String ACTION_NOTIFICATION_ALARM = "com.quabevik.aqua.launcher.action.ACTION_NOTIFICATION_ALARM";
	/**
	 * This sets the earliest allowed trigger time at one second after the current time.
	 */
	private static final long MINIMUM_TRIGGER_TIME = 1000; // alarm can be triggered only after 1000ms(1sec)
	
	private static HashMap<String, TimeConditionalEvent> timeConditionalEvents = new HashMap<String, TimeConditionalEvent>();
	private static boolean sIsInitialized;
	
	/**
	 * The static flag lets FirstHomeScreenShownTimeContext.initialize run at most once per
	 * process, however often this is called.
	 */
	public static void registerDefaultEvents() {
		if(sIsInitialized == false) {
			sIsInitialized = true;
			FirstHomeScreenShownTimeContext.initialize();
		}
		
	}
	public static void addEvent(TimeConditionalEvent event) {
		AlarmManager am = (AlarmManager)LauncherApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		
		long triggerTime = event.getTriggerAtTime();
		long currentTime = System.currentTimeMillis();
		// A trigger time that is in the past or less than a second away is moved forward. Example:
		// a trigger of now minus 5 minutes becomes now plus 1000 ms, so an overdue event fires
		// almost at once.
		if (triggerTime < currentTime + MINIMUM_TRIGGER_TIME) {
			triggerTime = currentTime + MINIMUM_TRIGGER_TIME;
		}
		if (event.isRepeated() == true) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, event.getIntervalTime(), 
					event.getOperation());		
		} else {
			am.set(AlarmManager.RTC_WAKEUP, triggerTime, event.getOperation());
		}		
		// An event added again under the same tag replaces the earlier entry in the table.
		timeConditionalEvents.put(event.getEventTag(), event);
	}
	
	public static void removeEvent(String tag) {
		// Unknown tags are ignored, so only alarms added through addEvent in this process are
		// cancelled here.
		TimeConditionalEvent event = timeConditionalEvents.remove(tag);
		if(event != null) {
			AlarmManager am = (AlarmManager)LauncherApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
			am.cancel(event.getOperation());
		}
	}
	
	public static void clearAllEvents() {
		Iterator<TimeConditionalEvent> eventIterator = timeConditionalEvents.values().iterator();
		
		while (eventIterator.hasNext()) {
			TimeConditionalEvent removedEvent = eventIterator.next();
			AlarmManager am = (AlarmManager)LauncherApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
			am.cancel(removedEvent.getOperation());
			
		}
		
		timeConditionalEvents.clear();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_NOTIFICATION_ALARM.equals(action)) {
			// The tag comes from the intent's data URI string and must equal the key from
			// getEventTag. The table lives only in memory, so after the process restarts an alarm
			// finds no entry and does nothing until its event is added again.
			String timeConditionalEventTag = intent.getData().toString();
			TimeConditionalEvent event = timeConditionalEvents.get(timeConditionalEventTag);
			if (event != null) {
				event.onEvent();
			}
		}
	}
	
}
