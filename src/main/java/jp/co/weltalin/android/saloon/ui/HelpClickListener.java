/*
 * Handles two buttons of the floating-help top dialog, chosen by an integer id. Each logs a click
 * through UltTracker with FloatingHelpLog's page type and section. Id 0 opens the support help
 * site in HomepackbuzzActivity, and any other id shows the default help dialog.
 */
package jp.co.weltalin.android.saloon.ui;

import android.view.View;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;

import jp.co.weltalin.android.saloon.FloatingHelpDialogType;
import jp.co.weltalin.android.ult.UltConst;

import app.quasalio.FloatingHelpLog;
import app.quasalio.UltTracker;

public final class HelpClickListener implements View.OnClickListener {
    // Selects which of the two click actions this listener performs
    public final int id;
    /**
     * Used for the logger context and, for id 0, for requireContext, which throws if the fragment
     * is not attached.
     */
    public final FloatingHelpTopDialogFragment targetContext;

    public HelpClickListener(FloatingHelpTopDialogFragment targetContext, int id) {
        this.id = id;
        this.targetContext = targetContext;
    }

    @Override
    public final void onClick(View view) {
        switch (id) {
            case 0: {
                FloatingHelpTopDialogFragment fragment = this.targetContext;
                UltTracker.sendClick(fragment.logger.getContext(), FloatingHelpLog.Companion.getPageType(), FloatingHelpLog.Companion.getSec(), UltConst.Slk.HELP, null, 16);
                HomepackbuzzActivity.Launcher.openActivity(fragment.requireContext(), view, "https://support.example/SccHelp/s/", null);
                return;
            }
            // The dialog type comes from FloatingHelpDialogType.Companion.defaultType(), not a
            // fixed constant.
            default: {
                FloatingHelpTopDialogFragment fragment = this.targetContext;
                UltTracker.sendClick(fragment.logger.getContext(), FloatingHelpLog.Companion.getPageType(), FloatingHelpLog.Companion.getSec(), UltConst.Slk.DEFAULT, null, 16);
                fragment.showHelpDialog(FloatingHelpDialogType.Companion.defaultType());
                return;
            }
        }
    }
}
