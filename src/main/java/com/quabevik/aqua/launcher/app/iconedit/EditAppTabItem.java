/*
 * Contract for one item-editor tab: its title, its lazily built view, setup, cancellation and its
 * layout id.
 */
package com.quabevik.aqua.launcher.app.iconedit;

import android.content.Context;
import android.view.View;

public interface EditAppTabItem {
	CharSequence getTitle(Context context);
	View getView(Context context);
	boolean isShortcutItem();
	void init(Context context);
	
	void cancel();
	
	int getViewResId(); 
}
