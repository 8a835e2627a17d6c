/*
 * Click handler for one dialog entry. On a click it starts the stored intent, dismisses the
 * dialog, and logs the click under the search page type with the stored sec and slk values. All
 * five values are fixed in the constructor, so each listener serves exactly one entry.
 */
package jp.co.weltalin.android.saloon.ybrowser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.dialog.AlertController2;
import app.quasalio.UltTracker;
import app.util.LauncherUtils;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import com.quabevik.common.ui.dialog.DialogUtils;

public final class SearchClickListener implements View.OnClickListener {
    public final Context context;
    public final Intent intent;
    public final AlertController2 dialog;
    public final UltConst.Sec sec;
    public final UltConst.Slk slk;

    @Override
    public final void onClick(View view) {
        Context context = this.context;
        Intent intent = this.intent;
        AlertController2 dialog = this.dialog;
        UltConst.Sec sec = this.sec;
        UltConst.Slk slk = this.slk;
        // The activity is started before the dialog is dismissed, and the click is logged last,
        // after both have been attempted.
        LauncherUtils.startActivity(context, intent, true, null, 8);
        DialogUtils.safeDismiss(dialog);
        UltTracker.logClickWithDefaults(context, UltConst.PageType.YAHOO_SEARCH, sec, slk, null, 16);
    }

    public SearchClickListener(Context context, Intent intent, AlertController2 dialog, UltConst.Sec sec, UltConst.Slk slk) {
        this.context = context;
        this.intent = intent;
        this.dialog = dialog;
        this.sec = sec;
        this.slk = slk;
    }
}
