/*
 * Checks a server at most every twelve hours for a pushed notification and shows it only when it
 * is newer than the last one shown. pullingNotification decides from times stored in
 * FenrevioServiceNotiState whether a pull is due, then runs the request on a network executor. The
 * background task hands new data to showNotification, which downloads an icon and posts the
 * notification. It then stores the new times back into that same state. A static flag stops a
 * second pull from starting while one is in flight.
 */
package com.quabevik.aqua.launcher.notification.event;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.quabevik.aqua.homepackbuzz.client.api.response.NotificationData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.intent.LauncherIntent;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.aqua.launcher.notification.NotificationUtils;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class PullingNotification {
	private static final String TAG = PullingNotification.class.getSimpleName();
	static final boolean DEBUG = false;
	
	/**
	 * One hour in milliseconds, so the pulling interval is 43,200,000 ms.
	 */
	private static final long ONE_HOUR = 3600000;
	
	private static final long NOTIFICATION_PULLING_INTERVAL = 12 * ONE_HOUR;
	
	private static final int DEFAULT_CONNECTION_TIMEOUT_IN_MS = 10000;
	
	/**
	 * Set under the class lock in pullingNotification and cleared when the task finishes or is
	 * cancelled. This keeps at most one pull running at a time.
	 */
	private static boolean isRunningTask = false;
	
	public synchronized static void pullingNotification() {
		try {
			final FenrevioServiceNotiState notifState = FenrevioServiceNotiState.getInstance();
			long curTime = System.currentTimeMillis();
			long lastPullingTryTime = notifState.getLastNotificationPullingTryTime();
			
			notifState.getRecentNotifcationTimeCreated();
			
			// A stored try time of 0 means no pull was ever attempted. Example: at time T it
			// stores T minus 11 hours and returns without pulling, so the check below first passes
			// once T plus 1 hour has gone by.
			if (lastPullingTryTime == 0) {
				// first call: schedule the first pull one hour from now
				notifState.setLastNotificationPullingTryTime(curTime - (12*ONE_HOUR-ONE_HOUR));
				return;
			}
			
			if (curTime > lastPullingTryTime + NOTIFICATION_PULLING_INTERVAL) {
				if (isRunningTask == false) {
					isRunningTask = true;
					AsyncTask<Void, Void, Void> notiPullingTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								LauncherApplication application = LauncherApplication.getInstance();
								NotificationData pullingNotificationData = application.getHomepackbuzzClient().getApi().getPullingNotificationData();
								if (pullingNotificationData != null) {
									long lastNotTime = pullingNotificationData.getWhen().getTime();
									long recentNotificationTime = notifState.getRecentNotifcationTimeCreated();
									// Only a server time later than the recorded one is shown.
									// Example: recorded 1000 and server 2000 shows it and records
									// 2000, and a second pull that returns 2000 again shows
									// nothing.
									if (recentNotificationTime < lastNotTime) {
										showNotification(pullingNotificationData);
										notifState.setRecentNotifcationTimeCreated(lastNotTime);
									}
								}
								// This is reached only when the request and the display did not
								// throw. After a failure the try time is left unchanged, so the
								// next call still finds the interval elapsed and pulls again at
								// once.
								notifState.setLastNotificationPullingTryTime(System.currentTimeMillis());
							} catch (Exception e) {
								
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							isRunningTask = false;
						}

						@Override
						protected void onCancelled() {
							isRunningTask = false;
						}
					};
					notiPullingTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
				} // if(!isRunningTask)
			} // if (curTime > lastPullingTryTime + NOTIFICATION_PULLING_INTERVAL)
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false only for null data and true once the notification has been posted. The icon
	 * download happens on the calling thread, which is the background task when called from
	 * pullingNotification.
	 */
	private static boolean showNotification(NotificationData data) {
		Context context = LauncherApplication.getInstance();
		if (null == data) {
			return false;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Bitmap iconBitmap = null;
		HttpURLConnection connection = null;
		InputStream connIstream = null;
		// Any failure in opening, reading or decoding the icon leaves iconBitmap null, and the
		// notification is then posted without a large icon. The connect and read timeouts each cap
		// the wait at 10 seconds.
		try {
			URL url = data.getIcon().toURL();
			connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT_IN_MS);
            connection.setReadTimeout(DEFAULT_CONNECTION_TIMEOUT_IN_MS);
            
            connection.connect();
            
			connIstream = connection.getInputStream();
			iconBitmap = BitmapFactory.decodeStream(connIstream);
			if (connIstream != null) {
				connIstream.close();
			}
		} catch (Exception e) {
		} finally {
			// The stream and connection are released here on every path, including when the
			// download threw before reaching the close above.
			try {
				if (connIstream != null) {
					connIstream.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		PendingIntent pi = LauncherIntent.getNotificationPendingIntent(context, data.getLink().toString());
		boolean isSpecificTimeOfDayToTurnOffLightsSoundVibrate = false;
		Time time = new Time();
	    time.set(System.currentTimeMillis());
	    // Hours 0 to 8 mean 00:00 to 08:59 local time. In that window the defaults are set to 0,
	    // so no lights, sound or vibration.
	    if(time.hour >= 0 && time.hour <= 8) {
	    	isSpecificTimeOfDayToTurnOffLightsSoundVibrate = true;
	    } else {
	    	isSpecificTimeOfDayToTurnOffLightsSoundVibrate = false;		    	
	    }
	    Notification.Builder nb = new Notification.Builder(context.getApplicationContext());
	    nb.setSmallIcon(R.drawable.notification_icon);
	    nb.setTicker(data.getText());
	    if (iconBitmap != null) {
	    	nb.setLargeIcon(iconBitmap);
	    }
	    nb.setContentTitle(data.getTitle());
	    nb.setWhen(Calendar.getInstance().getTimeInMillis());
	    nb.setContentText(data.getText());
	    if(!isSpecificTimeOfDayToTurnOffLightsSoundVibrate) {
	    	nb.setDefaults(Notification.DEFAULT_ALL);
	    } else {
	    	nb.setDefaults(0);
	    }
	    nb.setContentIntent(pi);
	    nb.setAutoCancel(true);
	    Notification n = nb.getNotification();
	    
	    // Using the server's id means a later notification with the same id replaces this one.
	    notificationManager.notify(data.getId(), n);
	    
	    NotificationUtils.sendShowNotificationGAEvent(context, data.getLink(), true);
		return true;
	}

	/**
	 * Writes the last try time, the last notification time and the current time to the debug log
	 * as readable dates, one per line.
	 */
	private static void logNotificationStatus(long lastPullingTryTime,
			long recentNotificationTime, long curTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lastPullingTryTime);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(recentNotificationTime);
		Calendar cal3 = Calendar.getInstance();
		cal3.setTimeInMillis(curTime);
		StringBuilder sb = new StringBuilder();
		sb.append("lastPullingTryTime : " + cal.getTime().toString()).append("\n")
		.append("recentNotificationTime:" + cal2.getTime().toString()).append("\n")
		.append(" currentTime : " + cal3.getTime().toString());
		Log.d(TAG, sb.toString());
	}


}
