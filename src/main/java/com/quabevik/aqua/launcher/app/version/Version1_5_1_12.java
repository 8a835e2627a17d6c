/*
 * When an upgrade passes 1050112, writes 0, which is the key's own default, to the long preference
 * keyed service_region_last_recevied_time, whatever its current value.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import com.quabevik.common.util.PrefsHelper;

public class Version1_5_1_12 implements VersionUpdateData {

	private Context context;
	private final int VERSION_1_5_1_12 = 1050112;
	
	public Version1_5_1_12(Context context) {
		this.context = context;
	}

    @Override
	public void update() {
		PrefsHelper.LongKey regionLastReceiveTime = new PrefsHelper.LongKey("service_region_last_recevied_time", 0L);
		regionLastReceiveTime.setValue(context, 0L);
	}

    @Override
    public int getVersion() {
        return VERSION_1_5_1_12;
    }
}
