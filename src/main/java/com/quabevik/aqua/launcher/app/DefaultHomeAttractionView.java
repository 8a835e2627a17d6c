/*
 * White full-size panel whose content comes from one of three layouts, picked by the LayoutType
 * passed at construction.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.buzzhome.R;

public class DefaultHomeAttractionView extends FrameLayout {

	public enum LayoutType {
		FOCUSED, LIST, FOCUSED_ANOTHER_HOME
	}

	public DefaultHomeAttractionView(Context context, LayoutType layoutType) {
		super(context, null, 0);
		setupViews(layoutType);
	}

	private void setupViews(LayoutType layoutType) {
		// Old children are cleared first so only one layout is attached; FOCUSED and LIST pick
		// their own layouts, and any other value, null included, falls to the another-home layout.
		removeAllViews();
		if (layoutType == LayoutType.FOCUSED)
			LayoutInflater.from(getContext()).inflate(R.layout.default_home_attraction_view_type_focused, this, true);
		else if (layoutType == LayoutType.LIST)
			LayoutInflater.from(getContext()).inflate(R.layout.default_home_attraction_view_type_list, this, true);
		else
			LayoutInflater.from(getContext()).inflate(R.layout.default_home_attraction_view_type_anotherhome, this, true);
		setBackgroundColor(Color.WHITE);
	}

}
