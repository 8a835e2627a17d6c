/*
 * Tracks shown dialogs in a map keyed by their class's simple name, so at most one dialog per
 * class counts as active. addDialog registers a dialog, attaches the shared dismiss listener and
 * shows it. If showing fails, a dialog registered by that same call is unregistered. dismissAll
 * dismisses every active dialog through DialogUtils.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.view.appdrawer.DismissListener;

import java.util.HashMap;
import java.util.Map;

import app.cache.DialogUtils;

public class DialogManager {
    public final Map<Object, TrackingDialog> hiddenDialogs = new HashMap();
    /**
     * The DismissListener is built with this manager and a type code of 2. addDialog adds it to
     * every dialog it registers.
     */
    public final DialogInterface.OnDismissListener dismissListener = new DismissListener(this, 2);
    public final Map<Object, TrackingDialog> activeDialogs = new HashMap();

    /**
     * Two different dialog instances of the same class give the same key, so registering the
     * second one finds the first one's entry.
     */
    public final Object keyOf(Dialog o) {
        return o.getClass().getSimpleName();
    }

    public void dismissAll() {
        // The loop runs over a copy, so changes made to activeDialogs while dialogs are being
        // dismissed do not disturb the iteration.
        Map<Object, TrackingDialog> set = new HashMap<>(this.activeDialogs);

        for (Dialog d : set.values()) {
            DialogUtils.dismissDialog(d);
        }

        set.clear();
    }

    public final void removeDialog(Dialog dialog) {
        Object key = keyOf(dialog);
        boolean contains = this.activeDialogs.get(key) != null;
        if (contains) {
            this.activeDialogs.remove(key);
        }

    }

    /**
     * The method returns true only when a show succeeded during this call. If the key is already
     * active and that dialog is not hidden, nothing is shown and the call returns false. If the
     * key is active and hidden, the passed dialog is shown again without being registered.
     */
    public boolean addDialog(TrackingDialog dialog) {
        boolean shown = this.hiddenDialogs.get(this.keyOf(dialog)) != null;
        if (shown) {
            return false;
        } else {
            boolean active = this.activeDialogs.get(this.keyOf(dialog)) != null;
            if (!active) {
                this.activeDialogs.put(this.keyOf(dialog), dialog);
                // dismissListeners is a set, so adding the same listener again after a
                // re-registration does not make it fire twice.
                dialog.dismissListeners.add(this.dismissListener);
                shown = DialogUtils.showDialog(dialog);
            } else if (dialog.hidden) {
                shown = DialogUtils.showDialog(dialog);
            }

            // When a dialog registered by this call fails to show, the key's entry is removed, so a
            // later add can register that class again.
            if (shown) {
                return true;
            } else {//!shown
                if (!active) {
                    this.removeDialog(dialog);
                }
                return false;
            }
        }
    }
}
