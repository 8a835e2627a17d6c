/*
 * Runs a stored Kotlin Function0 when a view is clicked.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class CallbackClickListener implements View.OnClickListener {
    public final Function0 owner;
    public final int mode;

    @Override
    public void onClick(View v) {
        // Both branches invoke owner in the same way; mode only changes the parameter name
        // reported when owner is null.
        if (mode==0) {
            Function0 callback = owner;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
            callback.invoke();
        }else{
            Function0 onDeleteClick = owner;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onDeleteClick, "$onDeleteClick");
            onDeleteClick.invoke();
        }

    }

    /**
     * mode 0 is the plain callback, and any other value is the delete action.
     */
    public CallbackClickListener(Function0 callback, int mode) {
        this.mode = mode;
        this.owner = callback;
    }
}
