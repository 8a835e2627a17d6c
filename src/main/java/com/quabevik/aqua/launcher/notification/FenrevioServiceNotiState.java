/*
 * Keeps launcher notification state in one process-wide instance that loads every persisted value
 * from preferences when first built and then serves reads from its fields. Each public setter
 * updates the field and writes the same value back through its preference key, so memory and
 * storage agree as long as changes go through this class. Marking the help page as entered also
 * cancels a pending time-conditional event. Screenshot URL lists are reduced to the identifiers
 * between each URL's last underscore and last dot, joined by a fixed separator.
 */
package com.quabevik.aqua.launcher.notification;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.notification.event.HelpPageEnterNotification;
import com.quabevik.aqua.launcher.notification.event.TimeConditionalEventDispatcher;
import com.quabevik.common.util.PrefsHelper;

import java.util.Iterator;
import java.util.List;

public class FenrevioServiceNotiState {

	/**
	 * Each key pairs a preference name with the default returned when nothing is stored yet: times
	 * default to 0, the shared package to an empty string and the screenshot list to null.
	 */
	public static final PrefsHelper.LongKey NOTIFICATION_LAST_PULLING_TRY_TIME = new PrefsHelper.LongKey("pullnoti_last_pulling_try_time", 0L);
	public static final PrefsHelper.LongKey NOTIFICATION_RECENT_NOTI_TIME_CRETATED = new PrefsHelper.LongKey("pullnoti_recent_noti_time_created", 0L);
	public static final PrefsHelper.BoolKey NOTIFICATION_IS_HOMEPACKBUZZ_ENTERED = new PrefsHelper.BoolKey("pullnoti_is_homepackbuzz_entered", false);
	public static final PrefsHelper.LongKey NOTIFICATION_FIRST_HOMESCREEN_SHOWN_TIME = new PrefsHelper.LongKey("pullnoti_first_installed_time", 0L);
	public static final PrefsHelper.BoolKey NOTIFICATION_IS_HELP_PAGE_ENTERED = new PrefsHelper.BoolKey("pullnoti_is_help_page_entered", false);		
	public static final PrefsHelper.LongKey NOTIFICATION_LAST_FENREVIO_DOWNLOADED_TIME = new PrefsHelper.LongKey("pullnoti_last_fenrevio_downloaded_time", 0L);
	public static final PrefsHelper.LongKey NOTIFICATION_LAST_FENREVIO_ID = new PrefsHelper.LongKey("pullnoti_last_fenrevio_id", 0L);	
	public static final PrefsHelper.StringKey NOTIFICATION_SCREEN_SHOT_URLS = new PrefsHelper.StringKey("pullnoti_screen_shot_urls", null);	
	public static final PrefsHelper.StringKey NOTIFICATION_LAST_SHARED_PACKAGE = new PrefsHelper.StringKey("pullnoti_last_shared_package", "");	
	
	/**
	 * Placed between screenshot identifiers in a joined list and never after the last one.
	 */
	public static final String TOKEN_FOR_SCREENSHOT_URL_LIST = "#panel#";
	
	private Context context;
	
	/**
	 * Volatile so a thread that sees a non-null reference in the unsynchronized first check also
	 * sees the fully constructed instance.
	 */
	private static volatile FenrevioServiceNotiState sNotificationState;
	
	private long lastNotificationPullingTryTime = 0;
	private long recentNotifcationTimeCreated = 0;
	private boolean isFenrevioBuzzEntered = false;
	private long firstHomeScreenShownTime = 0;
	private boolean isHelpPageEntered = false;
	private long lastFenrevioDownloadedTime = 0;
	private long lastFenrevioId = 0;
	private String screenShotURLs;
	private String lastSharedPackage = "";
		
	/**
	 * Every key is read only here, so values written to preferences by other code later are not
	 * seen by an existing instance.
	 */
	private FenrevioServiceNotiState(Context context) {
		this.context = context;

		lastNotificationPullingTryTime = NOTIFICATION_LAST_PULLING_TRY_TIME.getValue(context);
		recentNotifcationTimeCreated = NOTIFICATION_RECENT_NOTI_TIME_CRETATED.getValue(context);
		isFenrevioBuzzEntered = NOTIFICATION_IS_HOMEPACKBUZZ_ENTERED.getValue(context);
		firstHomeScreenShownTime = NOTIFICATION_FIRST_HOMESCREEN_SHOWN_TIME.getValue(context);
		isHelpPageEntered = NOTIFICATION_IS_HELP_PAGE_ENTERED.getValue(context);
		lastFenrevioDownloadedTime = NOTIFICATION_LAST_FENREVIO_DOWNLOADED_TIME.getValue(context);		
		lastFenrevioId = NOTIFICATION_LAST_FENREVIO_ID.getValue(context);
		screenShotURLs = NOTIFICATION_SCREEN_SHOT_URLS.getValue(context);
		lastSharedPackage = NOTIFICATION_LAST_SHARED_PACKAGE.getValue(context);
	}

	/**
	 * Double-checked locking: the lock is taken only while the instance is still null, and the
	 * inner check stops two threads that both passed the outer one from building two instances.
	 */
	public static FenrevioServiceNotiState getInstance() {

		if (sNotificationState == null) {
			synchronized (FenrevioServiceNotiState.class) {
				if (sNotificationState == null)
					sNotificationState = new FenrevioServiceNotiState(LauncherApplication.getInstance());
			}
		}

		return sNotificationState;
	}

	public long getLastNotificationPullingTryTime() {
		return lastNotificationPullingTryTime;
	}
	public void setLastNotificationPullingTryTime(long lastNotificationPullingTryTime) {
		this.lastNotificationPullingTryTime = lastNotificationPullingTryTime;
		NOTIFICATION_LAST_PULLING_TRY_TIME.setValue(context, this.lastNotificationPullingTryTime, true);
	}

	public long getRecentNotifcationTimeCreated() {
		return recentNotifcationTimeCreated;
	}
	public void setRecentNotifcationTimeCreated(long recentNotifcationTimeCreated) {
		this.recentNotifcationTimeCreated = recentNotifcationTimeCreated;
		NOTIFICATION_RECENT_NOTI_TIME_CRETATED.setValue(context, this.recentNotifcationTimeCreated, true);
	}

	public boolean isFenrevioBuzzEntered() {
		return isFenrevioBuzzEntered;
	}

	/**
	 * Returns the value set through setFirstHomeScreenShownTime, which is stored under the key
	 * named for first installation.
	 */
	public long getFirstInstalledTime() {
		return firstHomeScreenShownTime;
	}
	public void setFirstHomeScreenShownTime(long firstInstalledTime) {
		this.firstHomeScreenShownTime = firstInstalledTime;
		NOTIFICATION_FIRST_HOMESCREEN_SHOWN_TIME.setValue(context, this.firstHomeScreenShownTime);
	}

	/**
	 * Acts as a one-way latch: only the first call stores true and removes the event registered
	 * under HelpPageEnterNotification's simple class name. Later calls do nothing, and no method
	 * here clears the flag.
	 */
	public void setHelpPageEntered() {
		if (!isHelpPageEntered) {
			isHelpPageEntered = true;
			NOTIFICATION_IS_HELP_PAGE_ENTERED.setValue(context, isHelpPageEntered);
			TimeConditionalEventDispatcher.removeEvent(HelpPageEnterNotification.class.getSimpleName());
		}
	}

	public boolean isHelpPageEntered() {
		return isHelpPageEntered;
	}

	public long getLastFenrevioDownloadedTime() {
		return lastFenrevioDownloadedTime;
	}
	public void setLastFenrevioDownloadedTime(long lastFenrevioDownloadedTime) {
		this.lastFenrevioDownloadedTime = lastFenrevioDownloadedTime;
		NOTIFICATION_LAST_FENREVIO_DOWNLOADED_TIME.setValue(context, this.lastFenrevioDownloadedTime);
	}
	
	public String getLastSharedPackage() {
		return lastSharedPackage;
	}
	public void setLastSharedPackage(String lastSharedPackage) {
		this.lastSharedPackage = lastSharedPackage;
		NOTIFICATION_LAST_SHARED_PACKAGE.setValue(context, this.lastSharedPackage);
	}
	
	public long getLastFenrevioId() {
		return lastFenrevioId;
	}
	private void setLastFenrevioId(long lastFenrevioDownloadedId) {
		this.lastFenrevioId = lastFenrevioDownloadedId;
		NOTIFICATION_LAST_FENREVIO_ID.setValue(context, this.lastFenrevioId);
	}
	
	private void setScreenShotURLs(String screenShotURLs) {
		this.screenShotURLs = screenShotURLs;
		NOTIFICATION_SCREEN_SHOT_URLS.setValue(context, this.screenShotURLs);
	}
	public String getScreenShotURLs() {
		return screenShotURLs;
	}
	
	private String tempScreenShotUrls;
	/**
	 * Null or empty input leaves the result null. For each URL the text between the last
	 * underscore and the last dot is kept, so "a_12.png" and "b_34.jpg" give "12#panel#34". With
	 * no underscore the start becomes 0 and everything before the dot is kept.
	 */
	public void setTempScreenShotUrls(List<String> screenShotUrls) {
		tempScreenShotUrls = null;
		if (screenShotUrls != null && screenShotUrls.size() > 0) {
			StringBuilder sb = new StringBuilder();
			Iterator<String> iter = screenShotUrls.iterator();
			try {
				while (iter.hasNext()) {
					String url = iter.next();
					int end = url.lastIndexOf(".");
					int start = url.lastIndexOf("_");
					sb.append(url.substring(start + 1, end));
					if (iter.hasNext())
						sb.append(TOKEN_FOR_SCREENSHOT_URL_LIST);
				}
				// Assigned only after the whole loop, so if any URL lacks a dot, or its last
				// underscore follows its last dot, substring throws and the result stays null
				// rather than partial.
				tempScreenShotUrls = sb.toString();
			} catch (IndexOutOfBoundsException e) {
			}
		}
	}
	
}
