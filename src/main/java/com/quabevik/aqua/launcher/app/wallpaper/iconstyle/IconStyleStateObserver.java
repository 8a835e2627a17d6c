/*
 * Observes one-shot events for a LabelColorFragment (kind 0) or an IconStyleView (any other kind).
 * A non-null Unit makes the fragment call handleExit(false) and then applyOptions, in that order.
 * A non-null Boolean is forwarded to the view's setPendingChange. A null from take() changes
 * nothing.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import androidx.lifecycle.Observer;

import oneshot.SingleUseValue;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class IconStyleStateObserver implements Observer {

    public final int kind;
    public final Object b;

    public IconStyleStateObserver(Object obj, int kind) {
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
                    // Passes false here, whereas the close click in IconStyleClickListener passes
                    // true.
                    labelColorFragment.handleExit(false);
                    labelColorFragment.applyOptions();
                    return;
                }
                return;
            default:
                IconStyleView iconStyleView = (IconStyleView) this.b;
                SingleUseValue singleUseValue2 = (SingleUseValue) obj;
                Intrinsics.checkNotNullParameter(iconStyleView, "this$0");
                Boolean pendingChange = (Boolean) singleUseValue2.take();
                if (pendingChange != null) {
                    // The Boolean object itself is passed on.
                    iconStyleView.setPendingChange(pendingChange);
                    return;
                }
                return;
        }
    }
}
