/*
 * Runnable that performs one action on a stored view, chosen by kind. Kind 0 simulates a click
 * through performClick, and any other kind enables the view.
 */
package com.quabevik.aqua.launcher.app;

import android.view.View;

import jp.co.weltalin.cybevio.sso.AccountManagementActivity;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewActionRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Runs the view's click handling as if it had been tapped.
                this.view.performClick();
                return;
            default:
                View view = this.view;
                AccountManagementActivity.Companion companion = AccountManagementActivity.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "$view");
                // Any kind other than 0 lands here and makes the view accept input again.
                view.setEnabled(true);
                return;
        }
    }
}
