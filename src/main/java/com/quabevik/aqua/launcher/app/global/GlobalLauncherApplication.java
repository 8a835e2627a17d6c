/*
 * Adds analytics setup to the launcher application. After the base onCreate runs, it installs a
 * Tag Manager–backed user event tracker and starts Flurry when a Flurry ID is configured. It also
 * supplies GlobalControllerLoader as the controller loader.
 */
package com.quabevik.aqua.launcher.app.global;

import android.text.TextUtils;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.ControllerLoader;
import com.quabevik.aqua.launcher.globalcore.R;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.flurry.android.FlurryAgent;

public abstract class GlobalLauncherApplication extends LauncherApplication {
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        initStats();
    }
    
    private void initStats() {
        // The user events (UserEventTrackingHelper): Tag Manager's data layer, and app launches to the theme stats.
        UserEventTrackingHelper.initialize(new GTMUserEventTracker(this));
        String flurryId = getString(R.string.flurry_id);
        // An empty flurry_id resource leaves Flurry uninitialized.
        if (!TextUtils.isEmpty(flurryId)) {
            new FlurryAgent.Builder().build(getApplicationContext(), flurryId);
        }
    }
    
    @Override
    protected ControllerLoader onCreateControllerLoader() {
        return new GlobalControllerLoader();
    }
}
