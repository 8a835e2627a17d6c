package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.quabevik.aqua.launcher.app.obvator.recommendedapps.GooglePlayAppInfoCache;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.FakeableItem;

import java.util.List;

import apps.loader.AppEntry;

/**
 * BriroZoDialog variant that only swaps in its own content layout; onCreate adds nothing to
 * the base behaviour. The layout has no title, icon, info or list views, so those hooks of the
 * base class show nothing (as in BriroZoYBrowserSearchDialog).
 */
public class BriroZoYbrowserDialog extends BriroZoDialog {

	public BriroZoYbrowserDialog(Context context, FakeableItem fakeIcon, boolean useRecommandApp) {
		super(context, fakeIcon, useRecommandApp);
	}

	@Override
	public int getLayoutId() {
		return (R.layout.fake_resolve_ybrowser_dialog);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
	}

	@Override
	public void showInfo(GooglePlayAppInfoCache.GooglePlayAppInfo info) {
	}

	@Override
	public void setItems(List<AppEntry> items) {
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void setIcon(Drawable icon) {
	}

	@Override
	public void setTitle(String title) {
	}
}
