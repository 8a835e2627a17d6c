/*
 * Gray card theme: getTopViewResId returns 0, an id Android never assigns to a resource, instead
 * of a top drawable, while bottom, divider and button use gray resources.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import com.quabevik.aqua.launcher.libcore.R;

public class UpdateCardResourceGray implements UpdateCardResource {
	@Override
	public int getTopViewResId() {
		return 0;
	}

	@Override
	public int getMiddleViewResId() {
		return R.color.white_fafafa;
	}

	@Override
	public int getBottomViewResId() {
		return R.drawable.newfeature_bottom_bg_gray;
	}

	@Override
	public int getDividerResId() {
		return R.color.gray_3d3d3d;
	}

	@Override
	public int getButtonResId() {
		return R.drawable.newfeature_next_btn_gray;
	}
}
