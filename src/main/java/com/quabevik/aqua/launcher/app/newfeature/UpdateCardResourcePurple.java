/*
 * Theme registered under "light_purple"; it uses the lavender drawables for top, bottom and
 * button, a purple divider color and the shared near-white middle color.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import com.quabevik.aqua.launcher.libcore.R;

public class UpdateCardResourcePurple implements UpdateCardResource {
	@Override
	public int getTopViewResId() {
		return R.drawable.newfeature_top_bg_lavender;
	}

	@Override
	public int getMiddleViewResId() {
		return R.color.white_fafafa;
	}

	@Override
	public int getBottomViewResId() {
		return R.drawable.newfeature_bottom_bg_lavender;
	}

	@Override
	public int getDividerResId() {
		return R.color.purple_bba9d8;
	}

	@Override
	public int getButtonResId() {
		return R.drawable.newfeature_next_btn_lavender;
	}
}
