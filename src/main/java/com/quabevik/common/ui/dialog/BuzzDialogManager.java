/*
 * Tracks which dialogs are registered and showing, allowing at most one dialog per concrete dialog
 * class at a time, and lets callers block a dialog class from being shown at all. Both maps are
 * keyed by the dialog class's simple name from createKey, so any two instances of one class share
 * an entry. showDialog registers a dialog and attaches a shared dismiss listener. That listener
 * unregisters the dialog when it is dismissed, which frees the key for the next show.
 */
package com.quabevik.common.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

public class BuzzDialogManager {
    
    /**
     * Dialogs whose class key is present here are refused by showDialog until unblockDialog
     * removes the key; the stored dialog value is only checked for non-null.
     */
    private Map<Object, BuzzDialog> blokedSet = new HashMap<Object, BuzzDialog>();
    
    /**
     * One listener instance shared by every registered dialog; it removes the dismissed dialog's
     * class key so the same class can be shown again.
     */
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            removeDialogFromSetIfNeeded((BuzzDialog)dialog);
        }
    };
    
    /**
     * Removes by class key, so dismissing any instance of a class clears whichever instance of
     * that class is currently registered.
     */
    private void removeDialogFromSetIfNeeded(Dialog dialog) {
        Object key = createKey(dialog);
        
        if (hasDialog(key)) {
            dialogSet.remove(key);
        }
    }
    
    private boolean hasDialog(Object key) {
        return dialogSet.get(key) != null;
    }
    
    private Map<Object, BuzzDialog> dialogSet = new HashMap<Object, BuzzDialog>();
    
    /**
     * Returns false without showing when the class is blocked. An unregistered class is registered
     * and then shown. An already registered class is shown again only when the passed dialog
     * reports itself hidden; otherwise nothing is shown and false is returned.
     */
    public boolean showDialog(BuzzDialog dialog) {

        boolean success = false;
        if (isPaused(dialog)) {
            return success;
        }
        
        if (!hasDialog(createKey(dialog))) {
            dialogSet.put(createKey(dialog), dialog);
            dialog.addOnDismissListener(onDismissListener);
            success = DialogUtils.safeShow(dialog);
            
            
        } else if (dialog.isHidden()) {
            success = DialogUtils.safeShow(dialog);
        }

        // The identity check makes sure a failed show only unregisters this exact instance, never
        // another registered instance of the same class.
        if (!success && dialogSet.get(createKey(dialog)) == dialog && !dialog.isShowing()) {
            // may be a problem. so, remove it from the dialogSet.
            removeDialogFromSetIfNeeded(dialog);
        }
        
        return success;
    }

    /**
     * Does not touch the map directly; unregistering happens through the dismiss listener when the
     * dialog is dismissed.
     */
    public boolean dismissDialog(BuzzDialog dialog) {
        return DialogUtils.safeDismiss(dialog);
    }
    
    public void dismissShowingDialog() {
        // Iterates over a copy so that removals made by the dismiss listener during dismissal do
        // not change the map being iterated.
        Map<Object, BuzzDialog> copiedSet = new HashMap<Object, BuzzDialog> (dialogSet);
        for (Dialog dialog : copiedSet.values()) {
            if (dialog.isShowing()) {
                DialogUtils.safeDismiss(dialog);
            }
        }
        copiedSet.clear();
    }
    
    public void dismissAll() {
        Map<Object, BuzzDialog> copiedSet = new HashMap<Object, BuzzDialog> (dialogSet);
        for (Dialog dialog : copiedSet.values()) {
            DialogUtils.safeDismiss(dialog);
        }
        copiedSet.clear();
    }
    
    public boolean existsShowingDialog() {
        boolean exists = false;
        for (Dialog dialog : dialogSet.values()) {
            if (dialog.isShowing()) {
                exists = true;
                break;
            }
        }
        return exists;
    }
    
    /**
     * Keys on the simple class name only, so two different classes that share a simple name in
     * different packages share a key.
     */
    private Object createKey(Dialog dialog) {
        return dialog.getClass().getSimpleName();
    }

    private boolean isPaused(BuzzDialog dialog) {
        return blokedSet.get(createKey(dialog)) != null;
    }
    
    public void blockDialog(BuzzDialog dialog) {
        blokedSet.put(createKey(dialog), dialog);
    }

    public void unblockDialog(BuzzDialog dialog) {
        blokedSet.remove(createKey(dialog));
    }

}
