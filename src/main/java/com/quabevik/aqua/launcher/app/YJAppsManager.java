/*
 * Maps two fixed package names to the install-referrer medium and source values for those apps.
 * Both tables are filled once in static initializers, keyed by the package names of the two
 * component constants. Lookups for any other package name return null.
 */
package com.quabevik.aqua.launcher.app;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class YJAppsManager {
    
    public static final String YAHOO_YJAPP_PACKAGE_NAME = "jp.co.weltalin.android.yjtop";
    public static final ComponentName YAHOO_TOP_APP_COMPONENTNAME = 
            new ComponentName(YAHOO_YJAPP_PACKAGE_NAME, "jp.co.weltalin.android.yjtop.YJTopActivity");
    public static final ComponentName YAHOO_BROWSER_COMPONENTNAME = 
            new ComponentName("jp.co.weltalin.android.ybrowser", "jp.co.weltalin.android.ybrowser.YBrowserBrowserActivity");

    private static final String REFERRER_UTM_MEDIUM_YJ_TOP_APP = "yjapp_install";
    private static final String REFERRER_UTM_MEDIUM_YJ_BROWSER = "ybrowser_install";
    
    /**
     * Keyed by package name rather than ComponentName, so any activity of either package gets the
     * same medium.
     */
    private static final Map<String, String> referrerMediumMapper;
    static {
        referrerMediumMapper = new HashMap<String, String>();
        referrerMediumMapper.put(YAHOO_TOP_APP_COMPONENTNAME.getPackageName(), REFERRER_UTM_MEDIUM_YJ_TOP_APP);
        referrerMediumMapper.put(YAHOO_BROWSER_COMPONENTNAME.getPackageName(), REFERRER_UTM_MEDIUM_YJ_BROWSER);
    }

    public static String getInstallReferrerMedium(String packageName) {
        return referrerMediumMapper.get(packageName);
    }

    private static final String REFERRER_UTM_SOURCE = "buzzhome";
    
    private static final Map<String, String> referrerSourceMapper;
    static {
        referrerSourceMapper = new HashMap<String, String>();
        // Both packages share one source value; only the medium tells them apart.
        referrerSourceMapper.put(YAHOO_TOP_APP_COMPONENTNAME.getPackageName(), REFERRER_UTM_SOURCE);
        referrerSourceMapper.put(YAHOO_BROWSER_COMPONENTNAME.getPackageName(), REFERRER_UTM_SOURCE);
    }
    
    public static String getInstallReferrerSource(String packageName) {
        return referrerSourceMapper.get(packageName);
    }
    
}
