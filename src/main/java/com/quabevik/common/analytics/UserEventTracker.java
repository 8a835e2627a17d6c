/*
 * Contract for an event tracker that also serves remote configuration values.
 * UserEventTrackingHelper holds one implementation and forwards its static calls here, passing the
 * LoadCallback from loadConatiner on to setupTracker.
 */
package com.quabevik.common.analytics;

public interface UserEventTracker {
	public interface LoadCallback {
		void onSuccess();
		void onFailed();
	}
	
	void setupTracker(LoadCallback loadCallback);

	void pushOpenScreenEvent(String showCase, String screenName);
	void pushCloseScreenEvent(String showCase, String screenName);
	void pushGeneralEvent(String showCase, String screenName);
	void pushGeneralEvent(String showCase, String screenName, String subcategory);
	
	boolean getConfigValueAsBoolean(String key);
	long getConfigValueAsLong(String key);
	String getConfigValueAsString(String key);
	double getConfigValueAsDouble(String key);
	
	void refreshConfig();
	
	void newAppLaunch(String launchCause);
}
