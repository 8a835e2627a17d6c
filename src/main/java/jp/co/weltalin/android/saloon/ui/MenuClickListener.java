/*
 * Handles two controls of the floating-help top dialog, chosen by an integer id. Id 0 dismisses
 * the dialog without logging. Any other id logs a BUZZ_MENU click and shows the buzz-menu help
 * dialog.
 */
package jp.co.weltalin.android.saloon.ui;

import android.view.View;

import jp.co.weltalin.android.saloon.FloatingHelpDialogType;
import jp.co.weltalin.android.ult.UltConst;

import app.quasalio.FloatingHelpLog;
import app.quasalio.UltTracker;

public final class MenuClickListener implements View.OnClickListener {
    // Selects which of the two click actions this listener performs
    public final int id;
    public final FloatingHelpTopDialogFragment targetContext;

    public MenuClickListener(FloatingHelpTopDialogFragment targetContext, int id) {
        this.id = id;
        this.targetContext = targetContext;
    }

    @Override
    public final void onClick(View view) {
        switch (id) {
            case 0: {
                // Only the DialogFragment dismiss is needed here, so the fragment is used through
                // its superclass type.
                androidx.fragment.app.DialogFragment fragment = this.targetContext;
                fragment.dismiss();
                return;
            }
            default: {
                FloatingHelpTopDialogFragment fragment = this.targetContext;
                UltTracker.sendClick(fragment.logger.getContext(), FloatingHelpLog.Companion.getPageType(), FloatingHelpLog.Companion.getSec(), UltConst.Slk.BUZZ_MENU, null, 16);
                fragment.showHelpDialog(FloatingHelpDialogType.BUZZ_MENU);
                return;
            }
        }
    }
}
