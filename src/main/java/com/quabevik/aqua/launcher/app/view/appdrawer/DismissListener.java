/*
 * Routes a dialog dismissal to one of four actions chosen by kind, with target cast to the type
 * that kind expects. Kind 0 clears the new all-apps view's grid column choice, kind 1 tells the
 * all-apps view its popup closed, kind 2 drops the tracking dialog from its manager, and any other
 * kind handles the referral dialog.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.DialogInterface;

import java.util.Objects;

import app.dialog.DialogManager;
import app.dialog.TrackingDialog;
import jp.co.weltalin.android.kisekae.referral.ReferralDialogFragment;
import okhttp3.Call;
import okhttp3.Request;
import shorturl.ShortUrlClient;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                AllAppsNewView allAppsNewView = (AllAppsNewView) this.target;
                allAppsNewView.gridColumn = null;
                return;
            case 1:
                ((AllAppsView) this.target).onPopupDismissed();
                return;
            case 2:
                DialogManager dialogManager = (DialogManager) this.target;
                Objects.requireNonNull(dialogManager);
                // Assumes the dismissed dialog is a TrackingDialog; any other type fails the cast.
                dialogManager.removeDialog((TrackingDialog) dialog);
                return;
            default:
                ReferralDialogFragment referralDialogFragment = (ReferralDialogFragment) this.target;
                if (!referralDialogFragment.getResultReceived()) {
                    // Cancels a pending short URL request when the dialog closes without a result
                    ShortUrlClient shortUrlClient = referralDialogFragment.getLinkCreator();
                    Call currentCall = shortUrlClient.getCurrentCall();
                    Object requestTag = null;
                    if (currentCall != null) {
                        Request request = currentCall.request();
                        if (request != null) {
                            requestTag = request.tag(Object.class);
                        }
                    }
                    // Objects.equals also covers the case of no current call or an untagged
                    // request: the tag stays null and nothing is cancelled.
                    if (Objects.equals(requestTag, "ShortUrl")) {
                        Call call = shortUrlClient.getCurrentCall();
                        if (call != null) {
                            call.cancel();
                        }
                    }
                }
                // Runs whether or not a result came in, so the fragment's next showing starts with
                // no result recorded.
                referralDialogFragment.setResultReceived(false);
                return;
        }
    }
}
