/*
 * Caches ApplicationData for launcher activities, bucketed by package name, except that this app's
 * own activities each get a bucket keyed by their flattened short component name. When get or
 * getAppDataListByPackageName misses, it calls refresh, which queries launcher activities
 * (disabled ones included) and builds one ApplicationData per component through
 * fillApplicationDataLocked. The public methods are synchronized on the instance, and the private
 * Locked helpers are only called from inside them. GET_AVAILABLE_COMPONENTS filters out missing or
 * disabled entries at read time.
 */
package com.quabevik.aqua.launcher.model;

import app.cache.SystemUtil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quabevik.common.util.TimberLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApplicationDataCache {

	private static final String TAG = "ApplicationDataCache";
	
	/**
	 * Flags are compared with ==, not used as bit masks, so any value other than 0x0001 behaves
	 * like GET_ALL_COMPONENTS.
	 */
	public static final int GET_AVAILABLE_COMPONENTS = 0x0001;
	public static final int GET_ALL_COMPONENTS = 0x0000;
	private final Context context;
	/**
	 * Outer key comes from getKey; the inner map goes from each component to its data.
	 */
	private final Map<String, Map<ComponentName, ApplicationData>> mMap;

	public ApplicationDataCache(Context context) {
		// Keeps the application context so the cache does not hold on to a shorter-lived context.
		this.context = context.getApplicationContext();
		mMap = new HashMap<String, Map<ComponentName,ApplicationData>>();
	}


    /**
     * Builds and refreshes the data before touching the map, so an exception from refresh leaves
     * the map unchanged; it is logged and false is returned.
     */
    private boolean fillApplicationDataLocked(ComponentName cn) {
    	String key = getKey(cn);
        try {
        	ApplicationData appData = new ApplicationData(cn);
        	appData.refresh(context);
        	Map<ComponentName, ApplicationData> innerMap = mMap.get(key);
        	if(innerMap == null) {
        		innerMap = new HashMap<ComponentName, ApplicationData>();
        		mMap.put(key, innerMap);
        	}
        	
        	innerMap.put(cn, appData);
        	return true;
        } catch (Exception e) {
        	TimberLog.i(TAG, "fillApplication " + cn, e);
        }
        
        return false;
    }
   
    /**
     * For example, if this app is com.example, then com.example/.Main gets its own key
     * "com.example/.Main", while any component of com.other shares the key "com.other".
     */
    private String getKey(final ComponentName cn) {
    	if(context.getPackageName().equals(cn.getPackageName()))
    		return cn.flattenToShortString();
    	
    	return cn.getPackageName();
    }

    /**
     * Returns the entries for a package. For this app's own package, the per-component entries
     * are merged, or null is returned when there are none.
     */
    private Map<ComponentName, ApplicationData> getInnerMapLocked(final String packageName) {
    	// The prefix test matches the "package/" keys that getKey builds with
    	// flattenToShortString. The merged map is new on each call, so edits to it never reach the
    	// cache.
    	if(!context.getPackageName().equals(packageName))
    		return mMap.get(packageName);
    	
    	Map<ComponentName, ApplicationData> merged = null;
    	for(final Map.Entry<String, Map<ComponentName, ApplicationData>> e : mMap.entrySet()) {
    		if(e.getKey().startsWith(packageName + "/")) {
    			if(merged == null)
    				merged = new HashMap<ComponentName, ApplicationData>();
    			merged.putAll(e.getValue());
    		}
    	}
    	return merged;
    }

    public synchronized void clear() {
        mMap.clear();
    }

    public synchronized ApplicationData get(final ComponentName cn, int flags) {
    	// On a miss it tries refresh(key) first and, only if that fails, fills just this
    	// component.
    	final String key = getKey(cn);
        if(!mMap.containsKey(key)) {
        	if(!refresh(key) && !fillApplicationDataLocked(cn)) {
        		return null;
        	}
        }
    	
        final Map<ComponentName, ApplicationData> innerMap = mMap.get(key);
        ApplicationData ad = innerMap.get(cn);
        // If cn is not in its bucket, the first entry in the HashMap's iteration order is returned
        // instead; that order is unspecified.
        if(ad == null) {
	        final Iterator<ComponentName> itr = innerMap.keySet().iterator();
	        while(itr.hasNext()) {
	        	ad = innerMap.get(itr.next());
	        	break;
	        }
        }
        
        // With GET_AVAILABLE_COMPONENTS, a missing or disabled entry yields null; with other flags
        // a disabled entry is still returned.
        if(flags == GET_AVAILABLE_COMPONENTS && (ad == null || ad.isDisabled()))
        	return null;
        
        return ad;
    }
    
    public synchronized List<ApplicationData> getAppDataListByPackageName(String packageName, int flags){
    	final List<ApplicationData> apps = new ArrayList<ApplicationData>();
    	// This reads the package key directly, and this app's own package is never stored under
    	// that key, so for it every call goes through refresh and then the merged map.
    	Map<ComponentName, ApplicationData> innerMap = mMap.get(packageName);        
        if(innerMap == null) {
        	// Returns null when refresh finds no launcher activities or any component fails;
        	// otherwise it returns a new list, which may be empty after filtering.
        	if(!refresh(packageName)){
        		return null;
        	}else{
        		innerMap = getInnerMapLocked(packageName);
        		if(innerMap == null)
        			return null;
        	}
        }
        
        ApplicationData appData;
        if(flags == GET_AVAILABLE_COMPONENTS){
	        for(final ComponentName aComponentName : innerMap.keySet()){
	    		appData = innerMap.get(aComponentName);
	    		if(appData == null || appData.isDisabled())
	    			continue;
	    		apps.add(appData);
	    	}
        }else{
        	apps.addAll(innerMap.values());
        }

    	return apps;
    }

    public synchronized boolean refresh(final String packageName) {
    	// The bucket is dropped first, so a package that no longer has launcher activities ends
    	// with no entry. Per-component keys of this app's own package are not removed here; the
    	// fill loop overwrites them.
    	mMap.remove(packageName);
    	
    	final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);
		// GET_DISABLED_COMPONENTS caches disabled activities too, so readers can filter them by
		// flag.
		final List<ResolveInfo> resolvedApps = SystemUtil.queryLauncherActivities(context.getPackageManager(), mainIntent, PackageManager.GET_DISABLED_COMPONENTS);
   		
		if(resolvedApps == null || resolvedApps.size() <= 0) {
    		return false;
		}

    	for(final ResolveInfo ri : resolvedApps) {
    		try {
	        	final ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);            
	        	if(!fillApplicationDataLocked(cn)) {
	        		// Stops at the first failure; components filled before it stay cached even
	        		// though false is returned.
	        		return false;
	        	}
    		} catch (Exception e) {
    			TimberLog.i(TAG, "refresh ", e);
    			return false;
    		}
    	}
        
        return true;
    }
    
    /**
     * Only the package-name key is removed, so per-component entries of this app's own package
     * stay.
     */
    public synchronized void remove(final String packageName) {
    	mMap.remove(packageName);
    }
}
