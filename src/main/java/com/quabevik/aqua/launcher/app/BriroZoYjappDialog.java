package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.quabevik.aqua.launcher.app.obvator.recommendedapps.GooglePlayAppInfoCache;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FakeableItem;

import java.util.List;

import apps.loader.AppEntry;

/**
 * BriroZoDialog variant with its own layout and a browser link under the content. The layout has
 * no title, icon, info or list views, so those hooks of the base class show nothing.
 */
public class BriroZoYjappDialog extends BriroZoDialog {

	/**
	 * Told when the browser link is clicked, with the dialog and its target item.
	 */
	public interface ButtonClickListener {
		void onClickedBrowserLink(BriroZoDialog dialog, AbsItem item);
	}

	public ButtonClickListener buttonClickListener;

	public BriroZoYjappDialog(Context context, FakeableItem fakeIcon, boolean useRecommandApp) {
		super(context, fakeIcon, useRecommandApp);
	}
	
	/**
	 * Clicking the link reports the target item to buttonClickListener; nothing happens when no
	 * listener is set.
	 */
	@Override
	public void initViews() {
		View resolveBrowserLink = findViewById(R.id.fake_resolve_browser_link);
		resolveBrowserLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(buttonClickListener != null)
					buttonClickListener.onClickedBrowserLink(BriroZoYjappDialog.this, (AbsItem) fakeable);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return (R.layout.fake_resolve_yjapp_dialog);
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
