/*
 * Click listener for a Snackbar action that runs a callback and dismisses the snackbar, where the
 * constructor used decides the order. The (callback, snackbar) constructor sets mode 0, which runs
 * the callback first, and the (snackbar, callback) constructor sets mode 1, which dismisses first.
 */
package snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.functions.Function0;

public final class SnackbarActionListener implements View.OnClickListener {
    public final int mode;
    public final Function0 callback;
    public final Snackbar snackbar;

    public SnackbarActionListener(Snackbar snackbar, Function0 callback) {
        this.mode = 1;
        this.snackbar = snackbar;
        this.callback = callback;
    }

    public SnackbarActionListener(Function0 callback, Snackbar snackbar) {
        this.mode = 0;
        this.callback = callback;
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Run the action, then dismiss
                Function0 action = this.callback;
                Snackbar snackbar = this.snackbar;

                // If the callback throws, the snackbar is not dismissed.
                action.invoke();
                snackbar.dismiss();
                return;

            // Any mode other than 0 lands here, though only 1 is ever set.
            default:
                // Dismiss, then run the callback
                Snackbar snackbar_ = this.snackbar;
                Function0 action_ = this.callback;
                snackbar_.dismiss();
                action_.invoke();
                return;

        }

    }
}
