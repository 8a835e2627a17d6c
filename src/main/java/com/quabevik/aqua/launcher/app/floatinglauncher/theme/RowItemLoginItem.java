/*
 * A row whose sign-up and login buttons open the web activity, either at the signup path or at its
 * login screen.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.libcore.R;

public class RowItemLoginItem implements FloatingRowItem {

	@Override
	public void onSetupView(final Context context, View convertView, ViewGroup parent) {
		// One listener serves both buttons and tells them apart by view id; other ids do nothing.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.sign_up) {
					handleSignUp(context);
				} else if(v.getId() == R.id.login) {
					handleLogin(context);
				}
				
			}
		};
		View signUpButton = convertView.findViewById(R.id.sign_up);
		View loginButton = convertView.findViewById(R.id.login);
		signUpButton.setOnClickListener(onClickListener);
		loginButton.setOnClickListener(onClickListener);
		// Removes any click listener left on the row view, so taps outside the two buttons do
		// nothing.
		convertView.setOnClickListener(null);
	}

	@Override
	public int getItemLayoutResId() {
		return R.layout.floating_deco_login_item;
	}
	
	private void handleLogin(final Context context) {
		HomepackbuzzActivity.Launcher.openLogin(context);
	}
	
	private void handleSignUp(final Context context) {
		// The null arguments leave all but the path unset for this call.
		HomepackbuzzActivity.Launcher.openActivity(context, null, "/signup", null);	
	}
}
