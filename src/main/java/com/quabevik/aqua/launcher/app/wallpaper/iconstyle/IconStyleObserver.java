/*
 * Observes one-shot Unit events for a LabelColorFragment (kind 0) or an IconStyleView (any other
 * kind). For the fragment, an event copies the current display options into its initial options,
 * then updates the switches, redraws and rebinds the color list. For the view, an event calls
 * notifyFrameListener. Events whose take() yields null are ignored.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import oneshot.SingleUseValue;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class IconStyleObserver implements Observer {
    public final int kind;
    public final Object b;

    public IconStyleObserver(Object obj, int kind) {
        this.kind = kind;
        this.b = obj;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                LabelColorFragment labelColorFragment = (LabelColorFragment) this.b;
                SingleUseValue singleUseValue = (SingleUseValue) obj;
                Intrinsics.checkNotNullParameter(labelColorFragment, "this$0");
                if (((Unit) singleUseValue.take()) != null) {
                    // Copying current into initial first makes the current options the new
                    // baseline before the switches and list are refreshed.
                    labelColorFragment.getInitialOptions().copyFrom(labelColorFragment.getDisplayOptions());
                    labelColorFragment.updateSwitches();
                    labelColorFragment.refreshOnUiThread();
                    RecyclerView.Adapter adapter = labelColorFragment.getColorAdapter();
                    if (adapter != null) {
                        // notifyDataSetChanged rebinds every row, so each color item redraws
                        // against the reset options; with no adapter set, nothing more happens.
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            default:
                IconStyleView iconStyleView = (IconStyleView) this.b;
                SingleUseValue singleUseValue2 = (SingleUseValue) obj;
                Intrinsics.checkNotNullParameter(iconStyleView, "this$0");
                if (((Unit) singleUseValue2.take()) != null) {
                    iconStyleView.notifyFrameListener();
                    return;
                }
                return;
        }
    }
}
