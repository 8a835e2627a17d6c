/*
 * Dialog button listener that closes a BuzzAlertDialog and opens a page in a browser: mode 0 opens
 * the activity's detail page URI, and any other mode its help page URI.
 */
package com.quabevik.aqua.launcher.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.quabevik.common.ui.dialog.BuzzAlertDialog;

public final class UrlLauncherClickListener implements View.OnClickListener {

    public final int mode;
    public final BuzzAlertDialog dialog;
    public final HomeActivity activity;

    public UrlLauncherClickListener(BuzzAlertDialog dialog, HomeActivity activity, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The dialog is dismissed before the launch, so it closes even when no browser can
                // take the intent.
                this.dialog.dismiss();

                Intent intent = new Intent("android.intent.action.VIEW", HomeActivity.DETAIL_PAGE_URI);
                intent.addCategory("android.intent.category.BROWSABLE");
                // NEW_TASK starts the browser in its own task; BROWSABLE limits targets to
                // activities that accept browsable links.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // With no matching activity the exception is swallowed, and the click only closes
                // the dialog.
                try {
                    this.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }

                break;
            default:
                this.dialog.dismiss();

                // Same steps as mode 0; only the URI differs.
                intent = new Intent("android.intent.action.VIEW", HomeActivity.HELP_PAGE_URI);

                intent.addCategory("android.intent.category.BROWSABLE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    this.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
                
                break;
        }
    }
}
