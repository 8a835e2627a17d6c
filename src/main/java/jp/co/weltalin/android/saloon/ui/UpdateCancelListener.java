/*
 * Logs a cancel-update click for the search page whenever the attached dialog is cancelled, for
 * example by back or an outside touch.
 */
package jp.co.weltalin.android.saloon.ui;

import android.content.DialogInterface;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import app.quasalio.UltTracker;

public final class UpdateCancelListener implements DialogInterface.OnCancelListener {
    public final SearchActivity activity;
    /**
     * Given by the creator and passed unchanged as the section of the logged click.
     */
    public final UltConst.Sec pageSection;

    public UpdateCancelListener(SearchActivity searchActivity, UltConst.Sec sec) {
        this.activity = searchActivity;
        this.pageSection = sec;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Logging is the only action; the activity is used here only as the logging context.
        UltTracker.sendClick(activity, UltConst.PageType.YAHOO_SEARCH, pageSection, UltConst.Slk.CANCEL_UPDATE_YBRWOSER, null, 16);
    }
}
