/*
 * Close button handler shared by two restricted popups. An action of 0 logs the click under the
 * backup restricted dialog, and any other value logs it under the upload restricted dialog; both
 * then dismiss the popup.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;

import com.quabevik.aqua.launcher.view.PopupLayerView;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

public final class RestrictedDialogCloseListener implements View.OnClickListener {
    public final int action;

    public final PopupLayerView.Popup callback;

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0: {
                // Each branch logs with the clicked view's context before dismissing, e.g. action
                // 0 records CLOSE on BACKUP_RESTRICTED_DIALOG.
                UltTracker.logClick(view.getContext(), UltConst.PageType.BACKUP_RESTRICTED_DIALOG,
                        UltConst.Sec.BACKUP_RESTRICTED_DIALOG, UltConst.Slk.CLOSE);
                callback.dismiss();
                return;
            }
            default: {
                UltTracker.logClick(view.getContext(), UltConst.PageType.UPLOAD_RESTRICTED_DIALOG,
                        UltConst.Sec.UPLOAD_RESTRICTED_DIALOG, UltConst.Slk.CLOSE);
                callback.dismiss();
                return;
            }
        }
    }

    /**
     * The popup is dismissed by this listener, and the value only selects which tracking page the
     * click is logged under.
     */
    public RestrictedDialogCloseListener(PopupLayerView.Popup popup, int value) {
        action = value;
        callback = popup;
    }
}
