package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.view.View;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FakeableItem;

/**
 * BriroZoDialog variant with its own layout and a browser link under the content.
 */
public class BriroZoYjappDialog extends BriroZoDialog {

	public BriroZoYjappDialog(Context context, FakeableItem fakeIcon, boolean useRecommandApp) {
		super(context, fakeIcon, useRecommandApp);
	}
	
	/**
	 * Clicking the link reports the target item to buttonClickListener; nothing happens when no
	 * listener is set.
	 */
	@Override
	protected void setupBottomViews() {
		View resolveBrowserLink = findViewById(R.id.fake_resolve_browser_link);
		resolveBrowserLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(buttonClickListener != null)
					buttonClickListener.onClickedBrowserLink(BriroZoYjappDialog.this, (AbsItem) getTargetItem());
			}
		});
	}

	@Override
	protected int getContentLayoutResid() {
		return (R.layout.fake_resolve_yjapp_dialog);
	}
	
}
