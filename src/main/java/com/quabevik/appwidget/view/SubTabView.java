/*
 * Sets up a SubTabBar so that each tab wraps its width and fills the bar's height, and reads the
 * focus indicator height from a dimension resource.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quabevik.aqua.launcher.buzzhome.R;

public class SubTabView extends SubTabBar {

    public SubTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        // getDimension returns the resource scaled to pixels, as a float.
        focusHeight = getResources().getDimension(R.dimen.sub_tab_focus_height);
    }

}
