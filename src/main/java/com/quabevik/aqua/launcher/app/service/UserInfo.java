/*
 * Keeps the signed-in user's id, name, photo and notification counts, and refreshes them from the
 * server on a background task. Calls to invalidate post one shared Runnable on a Handler, which
 * starts UserInfoUpdateTask on the network executor. The task skips work when the data is still
 * fresh; otherwise it fetches the profile, counts and photo and stores them through the private
 * update method. Fields are guarded by the instance lock. Every listener callback is posted to the
 * same Handler, and failed refreshes reschedule themselves after a delay.
 */
package com.quabevik.aqua.launcher.app.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.response.UserResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UserInfo {
	
	private static final long USER_INFO_UPDATE_INTERVAL = 1000 * 60 * 5; // 5 min
	
	public interface OnUserInfoUpdateListener {
		public void onUserInfoUpdateTaskStarted();
		public void onUserInfoUpdated(UserInfo updatedUserInfo);
		public void onUserInfoUpdateTaskCompleted();
	}

	/**
	 * Guarded by the instance lock; add refuses duplicates.
	 */
	private final List<OnUserInfoUpdateListener> userInfoUpdatedListeners = new ArrayList<OnUserInfoUpdateListener>();
	
	/**
	 * Codes passed to notifyUserInfoUpdated to pick which listener callback runs.
	 */
	private static final int USERINFO_UPDATE_NOTIFY_TYPE_TASK_STARTED = 100;
	private static final int USERINFO_UPDATE_NOTIFY_TYPE_TASK_COMPLETE = 101;
	private static final int USERINFO_UPDATE_NOTIFY_TYPE_UPDATED = 102;
	
	private long userId;
	private String userName;
	private String userPhotoUrl;
	private Bitmap userPhoto;
	private long userNotificationCount;
	private long serviceNotificationCount;
	
	/**
	 * One shared instance, so removeCallbacks can drop a pending run before posting again.
	 * Repeated invalidate calls therefore collapse into a single task start.
	 */
	private final Runnable updateRunnable = new Runnable() {
		public void run() {
			new UserInfoUpdateTask().executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
		}
	};

	/**
	 * invalidating is true while a task's background work runs. isInvalidated forces the next task
	 * to fetch even inside the five-minute window.
	 */
	private boolean invalidating = false;
	private boolean isInvalidated = true;
	private long lastUpdatedTimeInMs = 0;
	
	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds this
	 * object, and all listener callbacks run there.
	 */
	private Handler updateHandler = new Handler();
	
	public UserInfo() {
	}
	
	public synchronized void addOnUserInfoUpdatedListener(OnUserInfoUpdateListener listener) {
		if (!userInfoUpdatedListeners.contains(listener))
			userInfoUpdatedListeners.add(listener);
	}
	
	public synchronized void removeOnUserInfoUpdatedListener(OnUserInfoUpdateListener listener) {
		userInfoUpdatedListeners.remove(listener);
	}
	
	public synchronized void invalidate() {
		this.isInvalidated = true;
		this.updateHandler.removeCallbacks(updateRunnable);
		this.updateHandler.post(updateRunnable);
	}
	
	/** Reloads the user's data from the server (the launcher state update after a web sign-in event). */
	public void update() {
		invalidate();
	}

	private synchronized void setInvalidating(boolean invalidating) {
		this.invalidating = invalidating;
	}
	
	public synchronized boolean isInvalidating() {
		return invalidating;
	}
	
	private synchronized void invalidateWithDelay(long delayMillis) {
		this.isInvalidated = true;
		this.updateHandler.removeCallbacks(updateRunnable);
		this.updateHandler.postDelayed(updateRunnable, delayMillis);
	}
	
	/**
	 * Example: after a refresh at time T, this returns false until T plus five minutes plus 1 ms
	 * unless the data was invalidated. With lastUpdatedTimeInMs at 0 it is always true.
	 */
	private synchronized boolean updateRequired() {
		final long curTime = System.currentTimeMillis();
		return isInvalidated || lastUpdatedTimeInMs + USER_INFO_UPDATE_INTERVAL < curTime;
	}
	
	/**
	 * Checked again here because the background work finishes well after the task's pre-check.
	 * Applying the values stamps the time and clears isInvalidated, so tasks started within the
	 * next five minutes cancel themselves unless the data is invalidated again.
	 */
	private synchronized void update(long userId, String userName, String userPhotoUrl, Bitmap userPhoto,
			long userNotificationCount, long serviceNotificationCount) {
		if (updateRequired()) {
			this.userId = userId;
			this.userName = userName;
			this.userPhotoUrl = userPhotoUrl;
			this.userPhoto = userPhoto;
			this.userNotificationCount = userNotificationCount;
			this.serviceNotificationCount = serviceNotificationCount;
			
			
			this.lastUpdatedTimeInMs = System.currentTimeMillis();
			this.isInvalidated = false;
			
			notifyUserInfoUpdated(USERINFO_UPDATE_NOTIFY_TYPE_UPDATED);
		}
	}
	
	private synchronized void clear() {
		// isInvalidated is false, but the zeroed timestamp still makes updateRequired true for the
		// next task.
		this.isInvalidated = false;
		this.userId = 0;
		this.userName = null;
		this.userPhotoUrl = null;
		this.userPhoto = null;
		this.userNotificationCount = 0;
		this.serviceNotificationCount = 0;
		this.lastUpdatedTimeInMs = 0;
		
		notifyUserInfoUpdated(USERINFO_UPDATE_NOTIFY_TYPE_UPDATED);
	}
	
	public synchronized long getUserId() {
		return userId;
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized long getServiceNotificationCount() {
		return serviceNotificationCount;
	}
	
	public synchronized String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public synchronized Bitmap getUserPhoto() {
		return userPhoto;
	}

	public synchronized long getUserNotificationCount() {
		return userNotificationCount;
	}

	/**
	 * Listeners are copied under the lock so a callback may add or remove listeners without
	 * disturbing the loop.
	 */
	private void notifyUserInfoUpdated(final int notifyType) {
		this.updateHandler.post(new Runnable() {
			public void run() {
				if (!userInfoUpdatedListeners.isEmpty()) {
					List<OnUserInfoUpdateListener> listeners = null;
					synchronized (UserInfo.this) {
						listeners = new ArrayList<OnUserInfoUpdateListener>(userInfoUpdatedListeners);
					}
					for (OnUserInfoUpdateListener listener : listeners) {
						if (notifyType == USERINFO_UPDATE_NOTIFY_TYPE_UPDATED)
							listener.onUserInfoUpdated(UserInfo.this);
						else if (notifyType == USERINFO_UPDATE_NOTIFY_TYPE_TASK_STARTED)
							listener.onUserInfoUpdateTaskStarted();
						else if (notifyType == USERINFO_UPDATE_NOTIFY_TYPE_TASK_COMPLETE)
							listener.onUserInfoUpdateTaskCompleted();
					}
				}
			}
		});
	}
	
	private class UserInfoUpdateTask extends AsyncTask<Void, Void, Void> {
		
		private static final long RETRY_TIMEOUT = 1000 * 60 * 30; // 30 min
		
		private Throwable errorCause;
		
		public UserInfoUpdateTask() { }
		
		@Override
		protected void onPreExecute() {
			// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, yet the
			// started notification below goes out either way.
			if (updateRequired()) {
				setInvalidating(true);
			}
			else
				cancel(false);
			
			notifyUserInfoUpdated(USERINFO_UPDATE_NOTIFY_TYPE_TASK_STARTED);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			Log.d("LauncherApplication", "starting... user information update.");
			
			try {
				// When signed out, the application's UserInfo is emptied and the widget role key
				// is reset to null.
				if (!LauncherApplication.getInstance().getHomepackbuzzClient().isLoggedIn()) {
					UserInfo userInfo = LauncherApplication.getInstance().getUserInfo();
					userInfo.clear();
					AppWidgetHelper.getInstance(LauncherApplication.getInstance()).userRoleKey.setValue(LauncherApplication.getInstance(), null);
					return null;
				}
				
				// Without a network the task returns with no error, so no retry is scheduled and
				// the old values stay.
				if (!LauncherApplication.isNetworkAvailable(LauncherApplication.getInstance())) {
					return null;
				}
				
				HomepackbuzzClientApi clientApi = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();

				UserResponse userResponse = clientApi.getAuthenticatedUserInfo();
				String userFullName = userResponse.getFullName();
				String photoUrl = userResponse.getLoginPhotoUrl();
				long userId = userResponse.getId();
				
				Log.d("LauncherApplication", " user name : " + userFullName);
				
				long userNotiCount = clientApi.getUserNotificationCount(); 
				long serviceNotiCount = clientApi.getServiceNoticeCount();
				
				Bitmap photoBitmap = getUserPhoto();
				String prevUserPhotoUrl = getUserPhotoUrl();
				// The photo is fetched only when its URL differs from the stored one; otherwise
				// the current bitmap is reused.
				if (prevUserPhotoUrl == null || !prevUserPhotoUrl.equals(photoUrl)) {
					InputStream is = null;
					try {
						is = new URL(photoUrl).openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						photoBitmap = bitmap;
					}
					catch (MalformedURLException mue) {
						// keep the previous photo
					}
					catch (IOException ie) {
						// keep the previous photo
					}
					finally {
						if (is != null)
							is.close();
					}
				}

				// Goes through updateRequired again, so the values are dropped if another refresh
				// has already applied fresh data.
				UserInfo.this.update(userId, userFullName, photoUrl, photoBitmap, userNotiCount, serviceNotiCount);

                // The role goes where the widget editor reads it (AppWidgetHelper), through this version's widget client:
                // WidgetGlobal, the older widget module's twin, can't open the widget database once this version has it.
                String userRole = LauncherApplication.getInstance().getWidgetClient().widgetApi.getUserRole();

                AppWidgetHelper.getInstance(LauncherApplication.getInstance()).userRoleKey.setValue(LauncherApplication.getInstance(), userRole);

			} catch (Throwable t) {
				// Any failure, including one from the server calls above, is kept for
				// onPostExecute. The finally block still clears the invalidating flag.
				errorCause = t;
			}
			finally {
				setInvalidating(false);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (errorCause != null) {
				// Retries through the same Runnable after RETRY_TIMEOUT. A later invalidate call
				// replaces this pending retry.
				invalidateWithDelay(RETRY_TIMEOUT);
			}
			
			notifyUserInfoUpdated(USERINFO_UPDATE_NOTIFY_TYPE_TASK_COMPLETE);
		}
	}
}
