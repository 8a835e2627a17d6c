/*
 * Extends Dialog so that any number of dismiss listeners, kept in a set that ignores duplicates
 * and has no fixed order, are called after each dismiss() call, and records whether the dialog was
 * last hidden or shown.
 */
package jp.co.weltalin.android.saloon.defrag.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;

public class BuzzDialog extends Dialog {

    private Set<DialogInterface.OnDismissListener> onDismissListeners = new HashSet<DialogInterface.OnDismissListener>();
    /**
     * Set by hide and cleared by show; dismiss leaves it unchanged.
     */
    private boolean isHidden = false;

    public BuzzDialog(Context context) {
        super(context);
    }

    public BuzzDialog(Context context, int theme) {
        super(context, theme);
    }

    public BuzzDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        onDismissListeners.add(listener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every call to dismiss(), separately from any listener set through
        // setOnDismissListener.
        for (OnDismissListener l : onDismissListeners) {
            l.onDismiss(this);
        }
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

    public boolean isHidden() {
        return isHidden;
    }
}
