/*
 * Forwards only the first click to onSingleClick and ignores all later clicks for the life of the
 * listener instance.
 */
package com.quabevik.aqua.launcher.view;

import android.view.View;

public abstract class ViewOnSingleClickListener implements View.OnClickListener {

    private boolean clicked = false;
    
    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        if (!clicked) {
            onSingleClick(v);
            // Set after the callback, so a callback that throws leaves the flag clear and the next
            // click tries again.
            clicked = true;
        }
    }
}
