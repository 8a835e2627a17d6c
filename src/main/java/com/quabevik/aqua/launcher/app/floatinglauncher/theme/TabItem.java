/*
 * A tab page that supplies its view and title and is started by init.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;
import android.view.View;

public interface TabItem {

	View getView(Context context);

	CharSequence getTitle(Context context);

	void init(Context context);

}
