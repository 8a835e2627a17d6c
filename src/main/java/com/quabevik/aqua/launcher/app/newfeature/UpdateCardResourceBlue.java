/*
 * Blue card theme registered under "sky_blue": blue drawables for top, bottom and next button, a
 * blue divider color and the shared near-white middle color.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import com.quabevik.aqua.launcher.libcore.R;

public class UpdateCardResourceBlue implements UpdateCardResource {
	@Override
	public int getTopViewResId() {
		return R.drawable.newfeature_top_bg_blue;
	}

	@Override
	public int getMiddleViewResId() {
		return R.color.white_fafafa;
	}

	@Override
	public int getBottomViewResId() {
		return R.drawable.newfeature_bottom_bg_blue;
	}

	@Override
	public int getDividerResId() {
		return R.color.blue_8bc7ed;
	}

	@Override
	public int getButtonResId() {
		return R.drawable.newfeature_next_btn_blue;
	}
}
