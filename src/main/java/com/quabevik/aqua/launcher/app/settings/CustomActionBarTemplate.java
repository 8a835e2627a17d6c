package com.quabevik.aqua.launcher.app.settings;

import android.view.View;

/**
 * A screen's own action bar: its layout is put in place first, then its title, back button and an
 * extra widget are set on it.
 */
public interface CustomActionBarTemplate {
	void setCustomActionBar();
	void setCustomWidget(View widget);
	void setVisibilityBackButton(int visibility);
	void setActionBarTitle(int resId);
	void setActionBarTitle(CharSequence title);
}
