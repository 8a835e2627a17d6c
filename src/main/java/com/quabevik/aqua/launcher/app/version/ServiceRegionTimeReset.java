/*
 * Version step for code 1050112 that sets the long preference under
 * SERVICE_REGION_LAST_RECEVIED_TIME to 0.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class ServiceRegionTimeReset implements VersionUpgrade {

    public Context context;

    public ServiceRegionTimeReset(Context context) {
        this.context = context;
    }

    @Override
    public int getVersion() {
        return 1050112;
    }

    @Override
    public void apply(int prevVersion) {
        // The LongKey is built on the spot with a default of 0, and the value written is also 0.
        new PrefsHelper.LongKey(PrefsKey.SERVICE_REGION_LAST_RECEVIED_TIME, 0L)
                .setValue(context, 0L);
    }
}
