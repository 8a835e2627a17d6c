/*
 * Static front for a UserEventTracker that is plugged in through initialize and held by a lazily
 * created singleton. Each static method looks the tracker up and forwards the call. When no
 * tracker is set, events are dropped and the config getters return fixed defaults: false, null, 0
 * and 0.0. pushAppView alone keeps state of its own, the last reported screen name, which is
 * shared by all callers and guarded by the class lock.
 */
package com.quabevik.common.analytics;

import android.content.Context;
import android.text.TextUtils;

public class UserEventTrackingHelper {
	private static final String TAG = "UserEventTrackingHelper";
	private static final boolean DEBUG = false;
	private static UserEventTrackingHelper instance;
	public static final String APP_VIEW = "App View";

	private UserEventTracker userEventTracker;
	private static String screenName = null;

	/**
	 * Same double-checked creation as EasyTracker: the inner test under the class lock keeps
	 * racing threads from building two helpers.
	 */
	private static UserEventTrackingHelper getInstance() {
		if(instance == null) {
			synchronized (UserEventTrackingHelper.class) {
				if(instance == null) {
					instance = new UserEventTrackingHelper();
				}
			}
		}
		return instance;
	}

	public static void loadConatiner(Context context) {
		loadConatiner(context, null);
	}

	/**
	 * loadCallback may be null, as the one-argument form passes. With no tracker set, setupTracker
	 * is never called and the callback never fires.
	 */
	public static void loadConatiner(Context context, UserEventTracker.LoadCallback loadCallback) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			userEventTracker.setupTracker(loadCallback);
		}
	}

	public static void pushOpenScreenEvent(Context context, String showCase, String screenName) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			userEventTracker.pushOpenScreenEvent(showCase, screenName);
		}
	}

	public static void pushCloseScreenEvent(Context context, String showCase, String screenName) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			userEventTracker.pushCloseScreenEvent(showCase, screenName);
		}
	}

	public static void pushGeneralEvent(Context context, String category, String action) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			userEventTracker.pushGeneralEvent(category, action);
		}
	}

	/**
	 * Sends an App View event only when the name differs from the previous one. For example,
	 * "Home" then "Home" sends one event, while "Home", "Cart", "Home" sends three.
	 * TextUtils.equals treats two nulls as equal, and screenName starts as null, so a first call
	 * with null is skipped.
	 */
	public static void pushAppView(Context context, String screenName) {
		// Skip the event when the same screen is reported twice in a row
		synchronized (UserEventTrackingHelper.class) {
			if (TextUtils.equals(UserEventTrackingHelper.screenName, screenName)) {
				return;
			} else {
				// The name is stored before the tracker is checked. A call made while no tracker
				// is set still counts as the last screen, so repeating that name after initialize
				// sends nothing.
				UserEventTrackingHelper.screenName = screenName;
			}
		}

		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			userEventTracker.pushGeneralEvent(UserEventTrackingHelper.APP_VIEW, screenName);
		}
	}

	public static void pushGeneralEvent(Context context, String category, String action, String label) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			userEventTracker.pushGeneralEvent(category, action, label);
		}
	}

	public static boolean getConfigValueAsBoolean(String key) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			return userEventTracker.getConfigValueAsBoolean(key);
		}

		return false;
	}

	public static String getConfigValueAsString(String key) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			return userEventTracker.getConfigValueAsString(key);
		}

		// Unlike the other getters, this default is null, so callers must allow for it.
		return null;
	}

	public static long getConfigValueAsLong(String key) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			return userEventTracker.getConfigValueAsLong(key);
		}

		return 0;
	}

	public static double getConfigValueAsDouble(String key) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			return userEventTracker.getConfigValueAsDouble(key);
		}

		return 0;
	}

	public static void refreshConfig() {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			userEventTracker.refreshConfig();
		}
	}

	public static void newAppLaunch(String launchCause) {
		UserEventTracker userEventTracker = getInstance().getUserEventTracker();
		if(userEventTracker != null) {
			userEventTracker.newAppLaunch(launchCause);
		}
	}

	public static void initialize(UserEventTracker userEventTracker) {
		getInstance().userEventTracker = userEventTracker;
	}

	private UserEventTrackingHelper() {
	}

	private UserEventTracker getUserEventTracker() {
		return userEventTracker;
	}
}
