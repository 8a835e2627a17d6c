/*
 * Provides two shared, stateless dialog button listeners: CANCEL_LISTENER calls cancel and
 * DISMISS_LISTENER calls dismiss on the clicked dialog, whichever button was pressed.
 */
package com.quabevik.aqua.launcher.app.brinelor.view;

import android.content.DialogInterface;


public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int type;
    
    public static final DialogDismissListener CANCEL_LISTENER = new DialogDismissListener(0);
    public static final DialogDismissListener DISMISS_LISTENER = new DialogDismissListener(1);
    
    @Override public final void onClick(DialogInterface dialogInterface, int which) {
        // Only type 0 cancels, which also notifies the dialog's cancel listener; any other type
        // dismisses without that notification.
        switch (type) {
            case 0: {
                dialogInterface.cancel();
                return;
            }
            default: {
                dialogInterface.dismiss();
                return;
            }
        }
    }
    
    public DialogDismissListener(int type) {
        this.type = type;
    }
}
