/*
 * Tracks shown dialogs by class name, so at most one dialog per class is tracked at a time, and
 * refuses to show any dialog whose class has been blocked. showDialog adds the entry and a dismiss
 * listener, and that listener removes the entry again. The dismiss methods act on a copy of the
 * tracked map.
 */
package com.quabevik.aqua.launcher.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.common.ui.dialog.BuzzDialog;

import java.util.HashMap;
import java.util.Map;

public class BuzzDialogManager {
    
    /**
     * Blocked classes, keyed like dialogSet; only whether a key is present is ever checked, never
     * the stored dialog.
     */
    private Map<Object, BuzzDialog> blokedSet = new HashMap<Object, BuzzDialog>();
    
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            removeDialogFromSetIfNeeded((BuzzDialog)dialog);
        }
    };
    
    private Map<Object, BuzzDialog> dialogSet = new HashMap<Object, BuzzDialog>();
    
    private void removeDialogFromSetIfNeeded(Dialog dialog) {
        Object key = createKey(dialog);
        if(hasDialog(key)) {
            dialogSet.remove(key);
        }
    }
    
    private boolean hasDialog(Object key) {
        return dialogSet.get(key) != null;
    }
    
    public boolean showDialog(BuzzDialog dialog) {
        boolean isSuccess = false;
        
        if(isPaused(dialog)) {
            return isSuccess;
        }
        
        // A new class is tracked before it is shown. An already tracked class is shown again only
        // when the passed dialog reports itself hidden; otherwise the call returns false.
        if(!hasDialog(createKey(dialog))) {
            dialogSet.put(createKey(dialog), dialog);
            dialog.addOnDismissListener(onDismissListener);
            isSuccess = DialogUtils.safeShow(dialog);
        } else if(dialog.isHidden()) {
            isSuccess = DialogUtils.safeShow(dialog);
        }
        
        if(!isSuccess && dialogSet.get(createKey(dialog)) == dialog && !dialog.isShowing()) {
            // A failed show of the tracked dialog removes its entry, so a later call can add it again.
            removeDialogFromSetIfNeeded(dialog);
        }
        
        return isSuccess;
    }
    
    public boolean dismissDialog(BuzzDialog dialog) {
        return DialogUtils.safeDismiss(dialog);
    }
    
    /**
     * Iterating a copy keeps dialogSet from changing under the loop if a dismiss callback removes
     * entries. Entries are removed only by the dismiss listener.
     */
    public void dismissShowingDialog() {
        // copy
        Map<Object, BuzzDialog> copiedSet = new HashMap<Object, BuzzDialog>(dialogSet);
        
        for(Dialog dialog : copiedSet.values()) {
            if(dialog.isShowing()) {
                DialogUtils.safeDismiss(dialog);
            }
        }
        
        copiedSet.clear();
    }
    
    public void dismissAll() {
        // copy
        Map<Object, BuzzDialog> copiedSet = new HashMap<Object, BuzzDialog>(dialogSet);
        
        for(Dialog dialog : copiedSet.values()) {
            DialogUtils.safeDismiss(dialog);
        }
        
        copiedSet.clear();
    }
    
    public boolean existsShowingDialog() {
        for(Dialog dialog : dialogSet.values()) {
            if(dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Two instances of the same class share one key, so a second instance is not tracked while the
     * first one is.
     */
    private Object createKey(Dialog dialog) {
        Object key = dialog.getClass().getSimpleName();
        return key;
    }
    
    private boolean isPaused(BuzzDialog dialog) {
        return blokedSet.get(createKey(dialog)) != null;
    }
    
    /**
     * Blocking affects only later showDialog calls; a dialog of that class that is already showing
     * stays up.
     */
    public void blockDialog(BuzzDialog dialog) {
        blokedSet.put(createKey(dialog), dialog);
    }
    
    public void unblockDialog(BuzzDialog dialog) {
        blokedSet.remove(createKey(dialog));
    }
}
