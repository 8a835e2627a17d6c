package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.os.Bundle;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.FakeableItem;

/**
 * BriroZoDialog variant that only swaps in its own content layout; onCreate adds nothing to
 * the base behaviour.
 */
public class BriroZoYbrowserDialog extends BriroZoDialog {

	public BriroZoYbrowserDialog(Context context, FakeableItem fakeIcon, boolean useRecommandApp) {
		super(context, fakeIcon, useRecommandApp);
	}

	@Override
	protected int getContentLayoutResid() {
		return (R.layout.fake_resolve_ybrowser_dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
