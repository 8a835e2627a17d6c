/*
 * Posts a server-provided notification and reports analytics for it. showNotification downloads
 * the optional large icon, builds the notification with quiet hours applied and posts it under the
 * data's id. It then calls sendShowNotificationGAEvent with the link, which reads tracking values
 * from the link's query string and sends an event only when category, action and label are all
 * present.
 */
package com.quabevik.aqua.launcher.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.Time;

import com.quabevik.aqua.homepackbuzz.client.api.response.NotificationData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.intent.LauncherIntent;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.analytics.EasyTracker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

public class NotificationUtils {
	static final boolean DEBUG = false;
	private static final String TAG = NotificationUtils.class.getSimpleName();
	
	public static boolean showNotification(NotificationData notiData) {
		final Context context = LauncherApplication.getInstance();
		
	    if (notiData != null) {
	       	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
	       	Bitmap largeIcon = null;
			HttpURLConnection connection = null;
			// The icon is fetched synchronously, so this call blocks until the download ends or
			// fails. Any exception leaves largeIcon null, and the notification is then posted
			// without one.
			try {
				connection = (HttpURLConnection) notiData.getIcon().toURL().openConnection(); 
				connection.setDoInput(true); 
				connection.connect(); 
				InputStream input = connection.getInputStream(); 
				largeIcon = BitmapFactory.decodeStream(input);
			} catch (Exception ne) {
			} finally {
				if (connection != null)
					connection.disconnect();
			}

			PendingIntent pi = LauncherIntent.getNotificationPendingIntent(context, notiData.getLink().toString());
			
			// No lights, sound or vibration between midnight and 8 o'clock
			Time now = new Time();
			now.set(System.currentTimeMillis());
			// True only for hours 9 through 23: at 08:30 hour is 8 and 8 > 8 is false, so defaults
			// are set to 0. At 09:00 it is true and DEFAULT_ALL applies.
			boolean isLightsSoundVibrate = now.hour < 0 || now.hour > 8;
			Notification.Builder builder = new Notification.Builder(context.getApplicationContext());

			builder.setSmallIcon(R.drawable.notification_icon);
			
			if (largeIcon != null)
				builder.setLargeIcon(largeIcon);
			String contentTitle = notiData.getTitle();
			String contentText = notiData.getText();
			String ticker = notiData.getTicker();
			builder.setContentTitle(contentTitle);
			builder.setWhen(Calendar.getInstance().getTimeInMillis());
			builder.setContentText(contentText);
			// A null or empty ticker falls back to the content text.
			if (!TextUtils.isEmpty(ticker))
				builder.setTicker(ticker);
			else
				builder.setTicker(contentText);
			if (isLightsSoundVibrate)
				builder.setDefaults(Notification.DEFAULT_ALL);
			else
				builder.setDefaults(0);
			builder.setContentIntent(pi);
			builder.setAutoCancel(true);

			
			Notification notification = builder.getNotification();
			// Posting with an id already in use replaces that earlier notification instead of
			// adding another.
			notificationManager.notify(notiData.getId(), notification);

			sendShowNotificationGAEvent(context, notiData.getLink(), true);
			return true;
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * Only the first two parts of each key=value pair count. Values are URL-decoded and keys are
	 * not, pairs without a value are skipped, and a repeated key keeps its last value. With isShow
	 * true the label sent is "Show" in place of ua_l, though ua_l must still be present: for
	 * ua_c=noti&ua_a=open&ua_l=promo&ua_v=5 it sends (noti, open, Show, 5).
	 */
	public static void sendShowNotificationGAEvent(Context context, URI linkUri, boolean isShow) {
		Map<String, String> trackMap = new HashMap<String, String>();
		
		try {
			// For a link without a query getRawQuery returns null. The resulting exception is
			// caught, the map stays empty and no event is sent.
			String[] gueryValues = linkUri.getRawQuery().split("&");

			for (int i = 0; i < gueryValues.length; i++) {
				String[] kv = gueryValues[i].split("=");

				if (kv.length >= 2) {
					String k = kv[0];
					String v = URLDecoder.decode(kv[1], "UTF-8");
					trackMap.put(k, v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String ua_c = trackMap.get("ua_c");
		String ua_a = trackMap.get("ua_a");
		String ua_l = trackMap.get("ua_l");
		String ua_v = trackMap.get("ua_v");
		
		if (StringUtils.hasText(ua_c) && StringUtils.hasText(ua_a) && StringUtils.hasText(ua_l)) {
			// A missing or non-numeric ua_v is sent as 0.
			long ua_v_l = 0;
			if (StringUtils.hasText(ua_v)) {
				try {
					ua_v_l = Long.valueOf(ua_v);
				} catch (NumberFormatException e) {
					ua_v_l = 0;
				}
			}
			
			if (isShow)
				EasyTracker.sendEvent(context, ua_c, ua_a, "Show", ua_v_l);
			else
				EasyTracker.sendEvent(context, ua_c, ua_a, ua_l, ua_v_l);
		}
	}
}
