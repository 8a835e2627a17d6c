/*
 * Callbacks for long-click, selection and clearing selection of app items in a view.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.View;

import com.quabevik.aqua.launcher.model.AbsItem;

public interface AppItemActionListener {
	public boolean onItemLongClick(View v, AbsItem item, boolean multi);
	public void onItemSelected(View v, AbsItem item);
	public void onClearSelection();
}
