/*
 * Observes one-shot LabelColorItem events for a LabelColorFragment. Each event resolves the item's
 * color resource to an int, stores it on the display options, saves them with the fragment's
 * context, redraws, and passes getHasChanges to the event view model. A null from take(), or a
 * fragment with no context, ends the handler before anything changes.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.quabevik.aqua.launcher.app.AppSettingsState;

import oneshot.SingleUseValue;
import kotlin.jvm.internal.Intrinsics;
import app.common.model.LabelColorItem;
import app.viewmodel.ProgressViewModel;

public final class ColorChangeObserver implements Observer {
    public final LabelColorFragment fragment;

    public ColorChangeObserver(LabelColorFragment labelColorFragment) {
        this.fragment = labelColorFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        LabelColorFragment labelColorFragment = this.fragment;
        SingleUseValue singleUseValue = (SingleUseValue) obj;
        Intrinsics.checkNotNullParameter(labelColorFragment, "this$0");
        LabelColorItem labelColorItem = (LabelColorItem) singleUseValue.take();
        if (labelColorItem != null) {
            Context context = labelColorFragment.getContext();
            if (context != null) {
                // Context.getColor turns the resource id into a packed ARGB int, so the value
                // stored below is the color itself, not the id.
                int color = context.getColor(labelColorItem.getColorResID());
                AppSettingsState fenreVioView = labelColorFragment.getDisplayOptions();
                if (fenreVioView != null) {
                    fenreVioView.columnCount = color;
                }
                if (fenreVioView != null) {
                    // Uses the fragment context already checked non-null above.
                    fenreVioView.savePrefs(labelColorFragment.getContext());
                }
                labelColorFragment.refreshOnUiThread();
                ProgressViewModel progressViewModel = labelColorFragment.getEventViewModel();
                if (progressViewModel != null) {
                    // A missing eventViewModel throws instead of silently skipping the loading
                    // update.
                    progressViewModel.setLoading(labelColorFragment.getHasChanges());
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("eventViewModel");
                    throw null;
                }
            }
        }
    }
}
