package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.view.View;

/**
 * Takes the clicks on the selected-count label, so they do not fall through to the views under
 * the edit bar.
 */
public class SelectedCountClickListener implements View.OnClickListener {
    public static final SelectedCountClickListener INSTANCE = new SelectedCountClickListener();

    @Override
    public void onClick(View v) {
    }
}
