/*
 * Holds process-wide widget state behind a lazily created singleton: the application context,
 * database handles, service clients, a font manager and a repository, each made on first request.
 * Creating the singleton registers one runtime receiver for clock and battery broadcasts and opens
 * both databases. That receiver turns time and battery events into an explicit update broadcast to
 * AppWidgetUpdateReceiver. It also stores the latest battery percentage in preferences, where
 * getBatteryLevelPercent reads it. checkAllReceiverRegister ties the receiver's registration to
 * whether any widget binding exists.
 */
package com.quabevik.appwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import app.widget2.WidgetBindInfo;
import com.quabevik.appwidget.database.WidgetBindInfoDB;
import com.quabevik.appwidget.database.WidgetMetaDataDB;
import com.quabevik.appwidget.font.FontListManager;
import com.quabevik.appwidget.repository.WidgetRepository;
import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzLauncherClient;
import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzWidgetClient;
import com.quabevik.common.util.PrefsHelper;

import java.util.Calendar;
import java.util.List;

public class WidgetGlobal {
    private static final String TAG = WidgetGlobal.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String USER_ROLE_DESIGNER = "DESIGNER";
    private static final String USER_ROLE_MANAGER = "MANAGER";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile WidgetGlobal instance = null;
    
    private Context context;
    private HomepackbuzzWidgetClient homepackbuzzClient;
    private HomepackbuzzLauncherClient defaultHomepackbuzzClient;

    /**
     * Defaults to 0, so getBatteryLevelPercent reports 0 until the receiver has stored a positive
     * reading.
     */
    public static PrefsHelper.IntKey BATTERY_LEVEL_PREF = new PrefsHelper.IntKey("appwidget_battery_level", 0);

    private WidgetBindInfoDB widgetBindInfoDB;

    private FontListManager fontManager = null;
    private WidgetMetaDataDB widgetMetaDataDB;
    private PrefsHelper.StringKey WIDGET_USER_ROLE = new PrefsHelper.StringKey("appwidget_user_role", null);

    private WidgetRepository widgetRepository;
    private boolean widgetUpdateEnabled = false;

 
    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static WidgetGlobal getInstance(Context context) {
        if(instance == null) {
            synchronized (WidgetGlobal.class) {
                if(instance == null) {
                    instance = new WidgetGlobal(context);
                }
            }
        }       
        return instance;
    }
    
    private WidgetGlobal(Context context) {
        // Keeping the application context means the long-lived singleton does not hold on to
        // whichever activity or service first asked for it.
        this.context = context.getApplicationContext();
        registerAllReceiver();
        initDatabases();
    }

    private void initDatabases() {
        getWidgetBindInfoDB();
        getWidgetMetaDataDB();
    }

    public void updateWidgetUserRole(String userRole) {
		WIDGET_USER_ROLE.setValue(context, userRole);
	}
    
    /**
     * True only when the stored role is exactly DESIGNER or MANAGER; an unset role is null and
     * yields false, since TextUtils.equals accepts null.
     */
    public boolean isWidgetManager() {
    	boolean isWidgetManager = false;
    	String userRole = WIDGET_USER_ROLE.getValue(context);
    	isWidgetManager = TextUtils.equals(userRole, USER_ROLE_DESIGNER) 
    			|| TextUtils.equals(userRole, USER_ROLE_MANAGER);
    	return isWidgetManager;
    }
    
    public HomepackbuzzWidgetClient getHomepackbuzzClient() {
        if(homepackbuzzClient == null) {
            synchronized (this) {
                if(homepackbuzzClient == null) {
                    homepackbuzzClient = new HomepackbuzzWidgetClient(context);
                }
            }
        }
        
        return homepackbuzzClient;
    }
    
    public HomepackbuzzLauncherClient getDefaultHomepackbuzzClient() {
        if(defaultHomepackbuzzClient == null) {
            synchronized (this) {
                if(defaultHomepackbuzzClient == null) {
                    defaultHomepackbuzzClient = new HomepackbuzzLauncherClient(context);
                }
            }
        }
        
        return defaultHomepackbuzzClient;
    }
       
    /**
     * Acts only when the value changes. Turning updates on sends one explicit update broadcast at
     * once; turning them off only clears the flag.
     */
    public void setEnableWidgetUpdate(boolean enable) {
    	if(widgetUpdateEnabled != enable) {
    		widgetUpdateEnabled = enable;
    		if(enable) {
    			Intent intent = new Intent("com.quabevik.appwidget.UPDATE");
    			intent.setComponent( new ComponentName(context, AppWidgetUpdateReceiver.class));
    	        context.sendBroadcast(intent);
    		}
    	}
    }
    
    public boolean isWidgetUpdateEnabled() {
    	return widgetUpdateEnabled;
		
	}
    
    public synchronized WidgetMetaDataDB getWidgetMetaDataDB () {
    	if( widgetMetaDataDB == null ) {
    		widgetMetaDataDB = new WidgetMetaDataDB(context);
    	}
    	return widgetMetaDataDB;
    }
    
    public synchronized WidgetBindInfoDB getWidgetBindInfoDB() {
    	if( widgetBindInfoDB == null ) {
    		widgetBindInfoDB = new WidgetBindInfoDB(context);
    	}
    	return widgetBindInfoDB;
    }
    
    /**
     * lastUpdateBatteryPercent starts at 0 and the receiver accepts only positive percentages, so
     * the first reading always counts as a change.
     */
    private long lastUpdateTime = 0;
    private int lastUpdateBatteryPercent = 0;
    
    private boolean isAllReceiverRegistered = false;
    public void registerAllReceiver() {
    	// The flag keeps the receiver from being registered twice. If registration throws, the
    	// flag stays false so a later call retries.
    	if(!isAllReceiverRegistered) {
	        try {
	            IntentFilter tempFilter = new IntentFilter();      
	            tempFilter.addAction(Intent.ACTION_TIME_TICK);
	            tempFilter.addAction(Intent.ACTION_TIME_CHANGED);
	            tempFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	            tempFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	            context.registerReceiver(systemEventReceiver, tempFilter);
	            isAllReceiverRegistered = true;
	        } catch ( Exception e ) {
	        }
    	}
    }

    public void unregisterAllReceiver() {
    	if(isAllReceiverRegistered) {
	        try {
	            context.unregisterReceiver(systemEventReceiver);
	            isAllReceiverRegistered = false;
	        } catch ( Exception e ) {
	            
	        }
    	}
    }
    
    
    public void checkAllReceiverRegister() {
        // With no bound widgets the receiver is dropped. Otherwise registration is ensured, which
        // does nothing when it is already in place.
        if( getWidgetBindInfoDB().count() == 0 ) {
            unregisterAllReceiver();
        } else {
            registerAllReceiver();
        }
    }
	
    private final BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean needUpdate = false;

            if ( TextUtils.equals( intent.getAction(), Intent.ACTION_BATTERY_CHANGED ) ) {
                try {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); 
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0); 
                    // Integer percentage: level 57 of scale 100 gives 57, and level 3 of scale 4
                    // gives 75. A missing scale defaults to 0, so the division throws and the
                    // catch ignores the event.
                    int currentLevelPercent = level * 100 / scale;
                    
                    // Only a positive percentage that differs from the last stored one leads to a
                    // store and an update.
                    if( currentLevelPercent > 0 && lastUpdateBatteryPercent != currentLevelPercent ) {
                        BATTERY_LEVEL_PREF.setValue(context, currentLevelPercent);
                        lastUpdateBatteryPercent = currentLevelPercent;
                        needUpdate = true;
                    }
                } catch ( Exception e ) {
                }
            } else {
                // Each other registered action (tick, time change or time zone change) triggers an
                // update unless it arrives in the same millisecond as the previous one.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if( lastUpdateTime != currentTime ) {
                    lastUpdateTime = currentTime;
                    needUpdate = true;
                }
            }
            
            if(needUpdate) {
                // The same explicit broadcast that setEnableWidgetUpdate sends, addressed to
                // AppWidgetUpdateReceiver by component.
                Intent widgetUpateIntent = new Intent("com.quabevik.appwidget.UPDATE");
                widgetUpateIntent.setComponent( new ComponentName(context, AppWidgetUpdateReceiver.class));
                context.sendBroadcast(widgetUpateIntent);           
            }
        }
    };

    public FontListManager getFontManager() {
        // Created lazily without any locking, unlike the clients, databases and repository.
        if(fontManager == null)
            fontManager = FontListManager.getInstance( context );
        return fontManager;
    }

	public int getBatteryLevelPercent() {
		return BATTERY_LEVEL_PREF.getValue(context);
	}

	/**
	 * Reloads every widget bound to the given uri, using the context passed in rather than the
	 * stored one.
	 */
	public void requestUpdateWidgetByUri(Context context, String uri) {
		List<WidgetBindInfo> widgetBindInfos = getWidgetBindInfoDB().findByUri(uri);
		for ( WidgetBindInfo widgetBindInfo : widgetBindInfos ) {
			AppWidgetViewManager.getInstance(context).reloadWidget(
					widgetBindInfo.appWidgetId, false );
		}
	}

    public WidgetRepository getWidgetRepository() {
    	if (widgetRepository == null) {
            synchronized (this) {
                if (widgetRepository == null) {
                    widgetRepository = new WidgetRepository(context);
                }
            }
        }
        return widgetRepository;
    }
}
