/*
 * Adapts a Kotlin no-argument function into a View click listener: each click invokes the stored
 * function and ignores its result. The mode only picks which of three branches runs the identical
 * null check and call.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.ListViewHolder;

import ui.holders.ColorPickerViewHolder;

// Every mode runs the wrapped function; the mode only tells the call sites apart.
public final class FunctionClickListener implements View.OnClickListener {

    public final int mode;

    /**
     * Invoked once per click. It must be non-null, or the click throws.
     */
    public final kotlin.jvm.functions.Function0 action;

    public FunctionClickListener(kotlin.jvm.functions.Function0 action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.mode) {
            case 0:
                kotlin.jvm.functions.Function0 onClickItem = this.action;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onClickItem, "$onClickItem");
                onClickItem.invoke();
                return;
            case 1:
                kotlin.jvm.functions.Function0 function = this.action;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(function, "$function");
                function.invoke();
                return;
            default:
                kotlin.jvm.functions.Function0 callback = this.action;
                int unselected = ColorPickerViewHolder.DEFAULT_VALUE;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
                callback.invoke();
                return;
        }
    }
}
