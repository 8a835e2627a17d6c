/*
 * Selects a TelvaTra design on the settings activity when clicked. Action 0 picks BLUE_SKY, and
 * any other action picks GRASS.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.view.View;

import com.quabevik.aqua.launcher.notification.TelvaTraDesign;

public final class TelvaTraSkyDesignListener implements View.OnClickListener {

    /**
     * Fixed at construction; it is the only thing that separates the two options.
     */
    public final int action;

    public final TelvaTraSettingsActivity activity;

    public TelvaTraSkyDesignListener(TelvaTraSettingsActivity telvaTraSettingsActivity, int action) {
        this.action = action;
        this.activity = telvaTraSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 is matched, so every other value, including negatives, selects GRASS.
        switch (this.action) {
            case 0: {
                TelvaTraSettingsActivity activity = this.activity;
                // selectDesign is called on every click, even if this design is already chosen.
                activity.selectDesign(TelvaTraDesign.BLUE_SKY);
                return;
            }
            default: {
                TelvaTraSettingsActivity activity = this.activity;
                activity.selectDesign(TelvaTraDesign.GRASS);
                return;
            }
        }
    }
}
