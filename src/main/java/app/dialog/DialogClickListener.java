/*
 * Handles clicks inside an AlertController2. Type 0 toggles the dialog's checkable option and
 * updates the check icon, and any other type cancels the dialog, with exceptions passed to the
 * error logger.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import logging.ErrorLogger;

public final class DialogClickListener implements View.OnClickListener{
    public final int type;
    public final AlertController2 dialog;

    public DialogClickListener(AlertController2 dialog, final int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch(this.type) {
            case 0:
                // XOR with true flips the flag; checkIcon must already exist, which holds when
                // this is attached in onCreate.
                dialog.checked ^= true;
                dialog.checkIcon.setSelected(dialog.checked);
                return;
            default: {
                // Any type other than 0 cancels the dialog, and any exception from cancel is
                // logged instead of propagated.
                Dialog target = dialog;
                try {
                    target.cancel();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                return;
            }
        }
    }
}
