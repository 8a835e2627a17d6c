/*
 * Reacts to a checked change on a LabelColorFragment switch. It hides the description when
 * checked, copies the state into the display options as fullscreen and saves them, redraws, and
 * passes getHasChanges to the event view model.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import android.view.View;
import android.widget.CompoundButton;

import com.quabevik.aqua.launcher.app.AppSettingsState;

import kotlin.jvm.internal.Intrinsics;
import app.viewmodel.ProgressViewModel;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final LabelColorFragment fragment;
    public final View view;

    public CheckedChangeListener(LabelColorFragment labelColorFragment, View view) {
        this.fragment = labelColorFragment;
        this.view = view;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        LabelColorFragment labelColorFragment = this.fragment;
        View view = this.view;
        Intrinsics.checkNotNullParameter(labelColorFragment, "this$0");
        Intrinsics.checkNotNullParameter(view, "$view");
        View view2 = labelColorFragment.getDescriptionView();
        if (view2 != null) {
            // GONE removes the description from layout while checked; unchecking makes it VISIBLE
            // again.
            view2.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }
        AppSettingsState fenreVioView = labelColorFragment.getDisplayOptions();
        // fullscreen is written only when it differs, but savePrefs below runs whenever the
        // options exist, even if nothing changed.
        if ((fenreVioView != null && fenreVioView.fullscreen != isChecked) == true) {
            fenreVioView.fullscreen = isChecked;
        }
        if (fenreVioView != null) {
            fenreVioView.savePrefs(view.getContext());
        }
        labelColorFragment.refreshOnUiThread();
        ProgressViewModel progressViewModel = labelColorFragment.getEventViewModel();
        if (progressViewModel != null) {
            // getHasChanges is read after fullscreen has been updated; a missing eventViewModel
            // throws rather than skipping the loading update.
            progressViewModel.setLoading(labelColorFragment.getHasChanges());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("eventViewModel");
            throw null;
        }
    }
}
