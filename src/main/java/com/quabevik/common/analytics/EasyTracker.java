/*
 * Forwards analytics calls from static methods to the one Callback held by a lazily created
 * singleton. initialize stores the callback, and each later static call reads it. A call made
 * while it is null, whether before initialize or after initialize(null), does nothing. Callers
 * never hold a tracker reference, so changing the analytics backend only means passing another
 * Callback.
 */
package com.quabevik.common.analytics;

import android.app.Activity;
import android.content.Context;

public class EasyTracker
{
	public interface Callback {
		void setupAnalytics(Context context);
		
		void reportActivityStart(Activity activity);
		void reportActivityStop(Activity activity);
		
		void sendEvent(Context context, String category, String action, String label, long value);
	}

    private static EasyTracker instance;
    private Callback trackerCallback;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from building two
     * instances.
     */
    private static EasyTracker getInstance() {
        if(instance == null)
        {
            synchronized(EasyTracker.class)
            {
                if(instance == null)
                    instance = new EasyTracker();
            }
        }
        return instance;
    }

    public static void initialize(Callback callback) {
    	getInstance().trackerCallback = callback;
    }

    public static void setupAnalytics(Context context)
    {
    	Callback callback = getInstance().getTrackerCallback();
    	if (callback != null) 
    		callback.setupAnalytics(context);
    }

    public static void reportActivityStart(Activity activity)
    {
    	Callback callback = getInstance().getTrackerCallback();
    	if (callback != null)
    		callback.reportActivityStart(activity);
    }

    public static void reportActivityStop(Activity activity)
    {
    	Callback callback = getInstance().getTrackerCallback();
    	if (callback != null)
    		callback.reportActivityStop(activity);
    }

    /**
     * Shorthand that reports the event with value 0L, for callers that have no numeric value to
     * attach.
     */
    public static void sendEvent(Context context, String category, String action, String label)
    {
        sendEvent(context, category, action, label, 0L);
    }

    public static void sendEvent(Context context, String category, String action, String label, long value)
    {
    	Callback callback = getInstance().getTrackerCallback();
    	if (callback != null)
    		callback.sendEvent(context, category, action, label, value);
    }


	private EasyTracker() {
	}

	public Callback getTrackerCallback() {
		return trackerCallback;
	}
}
