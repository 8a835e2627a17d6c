/*
 * Upgrade step at version 1060200 with an empty update, so running it changes no stored state.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

public class Version1_6_2_0 implements VersionUpdateData {
	public final int VERSION_1_5_2_0 = 1060200;

	private Context context;

	public Version1_6_2_0(Context context) {
		this.context = context;
	}

	@Override
	public void update() {

	}

	@Override
	public int getVersion() {
	    return VERSION_1_5_2_0;
    }
}
