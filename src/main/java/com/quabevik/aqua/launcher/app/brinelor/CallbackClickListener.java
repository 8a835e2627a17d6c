package com.quabevik.aqua.launcher.app.brinelor;

import android.view.View;

import functions.Action;

/**
 * Both modes invoke the stored action. They differ only in the label passed to the check.
 */
public final class CallbackClickListener implements View.OnClickListener {
    public final Action owner;
    public final int mode;

    @Override
    public void onClick(View v) {
        if (mode==0) {
            Action callback = owner;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
            callback.invoke();
        }else{
            Action onDeleteClick = owner;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onDeleteClick, "$onDeleteClick");
            onDeleteClick.invoke();
        }

    }

    public CallbackClickListener(Action callback, int mode) {
        this.mode = mode;
        this.owner = callback;
    }
}
