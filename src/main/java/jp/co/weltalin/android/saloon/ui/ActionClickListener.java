/*
 * Handles two buttons of the floating-help top dialog, chosen by an integer id given at
 * construction. Each action first logs a click through UltTracker using the page type and section
 * from FloatingHelpLog, and then acts on the dialog fragment.
 */
package jp.co.weltalin.android.saloon.ui;

import android.view.View;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;

import jp.co.weltalin.android.saloon.FloatingHelpDialogType;
import jp.co.weltalin.android.ult.UltConst;

import app.quasalio.FloatingHelpLog;
import app.quasalio.UltTracker;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which of the two click actions this listener performs
    public final int id;
    /**
     * The fragment supplies the logger context and the help-dialog display for both actions.
     */
    public final FloatingHelpTopDialogFragment targetContext;

    public ActionClickListener(FloatingHelpTopDialogFragment targetContext, int id) {
        this.id = id;
        this.targetContext = targetContext;
    }

    @Override
    public final void onClick(View view) {
        switch (id) {
            case 0: {
                FloatingHelpTopDialogFragment fragment = this.targetContext;
                // Logs the APP_ADD click before switching to the app-add help dialog.
                UltTracker.sendClick(fragment.logger.getContext(), FloatingHelpLog.Companion.getPageType(), FloatingHelpLog.Companion.getSec(), UltConst.Slk.APP_ADD, null, 16);
                fragment.showHelpDialog(FloatingHelpDialogType.APP_ADD);
                return;
            }
            // Any id other than 0 lands here: logs a KISEKAE click and opens HomepackbuzzActivity
            // at the path "/", using the clicked view's context.
            default: {
                FloatingHelpTopDialogFragment fragment = this.targetContext;
                UltTracker.sendClick(fragment.logger.getContext(), FloatingHelpLog.Companion.getPageType(), FloatingHelpLog.Companion.getSec(), UltConst.Slk.KISEKAE, null, 16);
                HomepackbuzzActivity.Launcher.openActivity(view.getContext(), view, "/", null);
                return;
            }
        }
    }
}
