/*
 * Theme registered under "light_yellow": yellow drawables for top, bottom and next button, a
 * yellow divider color and the shared near-white middle color.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import com.quabevik.aqua.launcher.libcore.R;

public class UpdateCardResourceYellow implements UpdateCardResource {
	@Override
	public int getTopViewResId() {
		return R.drawable.newfeature_top_bg_yellow;
	}

	@Override
	public int getMiddleViewResId() {
		return R.color.white_fafafa;
	}

	@Override
	public int getBottomViewResId() {
		return R.drawable.newfeature_bottom_bg_yellow;
	}

	@Override
	public int getDividerResId() {
		return R.color.yellow_f3d07b;
	}

	@Override
	public int getButtonResId() {
		return R.drawable.newfeature_next_btn_yellow;
	}
}
