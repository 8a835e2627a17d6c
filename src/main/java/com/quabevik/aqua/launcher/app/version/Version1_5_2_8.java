package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;

public class Version1_5_2_8 implements VersionUpdateData {

	public final int VERSION_1_5_2_8 = 1050208;

	private Context context;

	public Version1_5_2_8(Context context){
		this.context = context;
	}

    /**
     * Runs once when upgrading across 1050208 and marks the fenrevio help page as already entered.
     */
    @Override
	public void update() {
		// fenrevio service notification enabled first enter
		FenrevioServiceNotiState.getInstance().setHelpPageEntered();

	}

    @Override
    public int getVersion() {
        return VERSION_1_5_2_8;
    }
}
