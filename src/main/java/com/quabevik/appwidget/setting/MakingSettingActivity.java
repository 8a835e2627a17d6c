/*
 * A settings screen that shows its layout with a custom action bar, where the title text is set
 * and the logo view closes the activity.
 */
package com.quabevik.appwidget.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabevik.appwidget.R;

public class MakingSettingActivity extends AbsPreferenceSettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the action bar lookups below, or `findViewById` finds
		// nothing.
		setContentView(R.layout.making_settings_actiivty);

		// 액션바 설정
		View actionBarView = findViewById(R.id.actionbarview);
		
		TextView titleText = (TextView)actionBarView.findViewById(R.id.titleText);
		titleText.setText(R.string.setting_making);
		
		View backBtn = actionBarView.findViewById(R.id.titleLogo);
		// The logo acts as the back button.
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
}
