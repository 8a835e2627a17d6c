/*
 * Chooses which dialog class to show for a fake launcher item by the package name of the app
 * behind it.
 */
package com.quabevik.aqua.launcher.app.controller.impl;

import android.content.ComponentName;
import android.content.Context;

import com.quabevik.aqua.launcher.app.BriroZoAppDialog;
import com.quabevik.aqua.launcher.app.BriroZoDialog;
import com.quabevik.aqua.launcher.app.BriroZoYbrowserDialog;
import com.quabevik.aqua.launcher.app.BriroZoYjappDialog;
import com.quabevik.aqua.launcher.app.controller.FakeItemController;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.util.FakeableItemUtils;

public class DefaultFakeItemController implements FakeItemController {

	/**
	 * The fake item must also be an AbsItem, or the cast below throws ClassCastException.
	 */
	@Override
	public BriroZoDialog createBriroZoDialog(Context context, FakeableItem fakeItem, boolean isRecommendAppLoad) {
		ComponentName componentName = FakeableItemUtils.getFakeItemAppComponentName((AbsItem)fakeItem);
		// Two specific package names each get a dedicated dialog; string equality means only an
		// exact match selects them.
		if (componentName.getPackageName().equals("jp.co.weltalin.android.ybrowser")) {
			return new BriroZoYbrowserDialog(context, fakeItem, isRecommendAppLoad);
		}
		else if (componentName.getPackageName().equals("jp.co.weltalin.android.yjtop")) {
			// The second dedicated dialog always gets false, ignoring isRecommendAppLoad.
			return new BriroZoYjappDialog(context, fakeItem, false);
		}
			
	    // Every other package falls back to the generic app dialog, which keeps the caller's flag.
	    return new BriroZoAppDialog(context, fakeItem, isRecommendAppLoad);
	}

}
