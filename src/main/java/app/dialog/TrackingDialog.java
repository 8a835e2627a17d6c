/*
 * Extends Dialog so that, after the platform dismiss runs, every listener in a public set is
 * called, and it records in a flag whether the dialog was last hidden or shown. DialogManager adds
 * its dismiss listener to this set and checks the hidden flag to decide whether to show an already
 * tracked dialog again.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;

public class TrackingDialog extends Dialog {
    /**
     * Listeners are kept in a HashSet, so duplicates are dropped and the order in which they are
     * called is not defined.
     */
    public final Set<DialogInterface.OnDismissListener> dismissListeners = new HashSet<>();
    public boolean hidden = false;

    public TrackingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // These listeners run after the dialog's own dismiss handling, and they also run on each
        // later dismiss call.
        for (DialogInterface.OnDismissListener dismissListener : this.dismissListeners) {
            dismissListener.onDismiss(this);
        }

    }

    @Override
    public void hide() {
        super.hide();
        // The flag changes only after the platform call returns, so an exception from hide leaves
        // it unchanged.
        this.hidden = true;
    }

    @Override
    public void show() {
        super.show();
        this.hidden = false;
    }
}
