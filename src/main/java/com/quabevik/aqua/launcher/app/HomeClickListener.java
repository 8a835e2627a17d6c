package com.quabevik.aqua.launcher.app;

import android.view.View;

/**
 * A single shared instance with no state.
 */
public final class HomeClickListener implements View.OnClickListener {

    public static final HomeClickListener INSTANCE = new HomeClickListener();

    @Override
    public final void onClick(View view) {
        // A click only reads the companion and changes nothing.
        HomeActivity.Companion homeActivityCompanion = HomeActivity.Companion;
    }
}
