/*
 * Replaces the support action bar of an AppCompatActivity with a BuzzActionBarLayout that carries
 * the activity title and a back button. setCustomActionBar must run before the other methods,
 * because they fetch the custom view and cast it to BuzzActionBarLayout. Calling them earlier
 * fails on that cast or on a null view.
 */
package com.quabevik.aqua.launcher.app.settings;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout;

public class CustomActionBarImpl implements CustomActionBarTemplate {

	private final AppCompatActivity activity;
	private View backButtonView;
	
	public CustomActionBarImpl(AppCompatActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void setCustomActionBar() {
		final BuzzActionBarLayout actionBarCustomView = new BuzzActionBarLayout(activity);
		actionBarCustomView.setTitle(activity.getTitle());
		actionBarCustomView.setOnBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routing through onBackPressed lets any back handling the activity overrides
				// apply to this button too.
				activity.onBackPressed();
			}
		});

		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(actionBarCustomView);
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display options, so the default title
		// and home views are not shown alongside the custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	@Override
	public void setCustomWidget(View widget) {
		ActionBar actionBar = activity.getSupportActionBar();
		BuzzActionBarLayout buzzActionBarLayout = (BuzzActionBarLayout) actionBar.getCustomView();
		buzzActionBarLayout.addWidgetView(widget);
	}
	
	@Override
	public void setVisibilityBackButton(int visibility) {
		// do nothing
	}

	@Override
	public void setActionBarTitle(int resId) {
		ActionBar actionBar = activity.getSupportActionBar();
		BuzzActionBarLayout buzzActionBarLayout = (BuzzActionBarLayout) actionBar.getCustomView();
		buzzActionBarLayout.setTitle(resId);
	}
	
	@Override
	public void setActionBarTitle(CharSequence title) {
		ActionBar actionBar = activity.getSupportActionBar();
		BuzzActionBarLayout buzzActionBarLayout = (BuzzActionBarLayout) actionBar.getCustomView();
		buzzActionBarLayout.setTitle(title);
	}

}
