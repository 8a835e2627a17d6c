/*
 * Dialog that runs any number of extra dismiss listeners and tracks whether hide was called since
 * the last show.
 */
package com.quabevik.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;

public class BuzzDialog extends Dialog {
    
    /**
     * A set, so adding the same listener twice runs it only once per dismiss.
     */
    private Set<OnDismissListener> onDismissListeners = new HashSet<OnDismissListener>();
    private boolean isHidden = false;
    public BuzzDialog(Context context) {
        super(context);
    }

    public BuzzDialog(Context context, int theme) {
        super(context, theme);
    }

    public BuzzDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    
    public void addOnDismissListener(OnDismissListener dismissListener) { 
        onDismissListeners.add(dismissListener);
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // These run after super.dismiss, on the calling thread, apart from any listener set with
        // setOnDismissListener.
        for (OnDismissListener dismissListener: onDismissListeners)
            dismissListener.onDismiss(this);
    }
    
    @Override
    public void hide() {
        super.hide();
        isHidden = true;
    }
    @Override
    public void show() {
        super.show();
        isHidden = false;
    }
    /**
     * True only after hide and before the next show; dismiss leaves it unchanged.
     */
    public boolean isHidden() {
        return isHidden;
    }

}
