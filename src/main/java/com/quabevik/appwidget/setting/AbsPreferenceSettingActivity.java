/*
 * A base preference activity for the setting screens; it only forwards `onCreate` to the platform
 * class.
 */
package com.quabevik.appwidget.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class AbsPreferenceSettingActivity extends PreferenceActivity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
