/*
 * Supplies the Drawable shown at each index of a paging view.
 */
package com.quabevik.common.ui.view;

import android.graphics.drawable.Drawable;

public interface ContentPagerAdapter {

	Drawable getImageDrawable(int index);
	
}
