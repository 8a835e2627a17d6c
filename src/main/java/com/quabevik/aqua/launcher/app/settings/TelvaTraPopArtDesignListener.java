/*
 * Selects a TelvaTra design on the settings activity when clicked. Action 0 picks POP_ART, and any
 * other action picks BASIC.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.view.View;

import com.quabevik.aqua.launcher.notification.TelvaTraDesign;

public final class TelvaTraPopArtDesignListener implements View.OnClickListener {

    /**
     * Fixed at construction; it is the only thing that separates the two options.
     */
    public final int action;

    public final TelvaTraSettingsActivity activity;

    public TelvaTraPopArtDesignListener(TelvaTraSettingsActivity telvaTraSettingsActivity, int action) {
        this.action = action;
        this.activity = telvaTraSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 is matched, so every other value, including negatives, selects BASIC.
        switch (this.action) {
            case 0: {
                TelvaTraSettingsActivity activity = this.activity;
                // selectDesign is called on every click, even if this design is already chosen.
                activity.selectDesign(TelvaTraDesign.POP_ART);
                return;
            }
            default: {
                TelvaTraSettingsActivity activity = this.activity;
                activity.selectDesign(TelvaTraDesign.BASIC);
                return;
            }
        }
    }
}
