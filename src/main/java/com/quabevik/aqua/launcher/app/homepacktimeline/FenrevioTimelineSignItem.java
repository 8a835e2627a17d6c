/*
 * A timeline list row that inflates a sign-in/sign-up layout and tags its two buttons with
 * SignAction values, so one shared click listener can tell them apart by tag.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.quabevik.aqua.launcher.libcore.R;

public class FenrevioTimelineSignItem implements FenrevioTimelineLoadableItem {

	@Override
	public int getLayoutResId() {
		return R.layout.fenrevio_timeline_sign_row;
	}

	@Override
	public void onSetupViews(Context context, BaseAdapter adapter, View convertView, View.OnClickListener onClickListener, int position) {
		// Neither lookup is null-checked, so the row layout must contain both the login and
		// sign_up ids.
		View login = convertView.findViewById(R.id.login); 
		View signup = convertView.findViewById(R.id.sign_up); 

		login.setTag(FenrevioTimelineActivity.SignAction.SIGNIN);
		signup.setTag(FenrevioTimelineActivity.SignAction.SIGNUP);

		login.setOnClickListener(onClickListener);
		signup.setOnClickListener(onClickListener);
	}
}
