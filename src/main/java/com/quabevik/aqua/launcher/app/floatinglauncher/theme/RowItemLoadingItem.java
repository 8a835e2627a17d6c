/*
 * A row that names the loading layout and binds nothing, so it shows that layout exactly as
 * inflated.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.libcore.R;

public class RowItemLoadingItem implements FloatingRowItem {
	@Override
	public void onSetupView(Context context, View convertView,
			ViewGroup parent) {
		
	}

	@Override
	public int getItemLayoutResId() {
		return R.layout.floating_item_loading;
	}
}
