package snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import function.Action;

public final class SnackbarActionListener implements View.OnClickListener {
    public final int mode;
    public final Action callback;
    public final Snackbar snackbar;

    public SnackbarActionListener(Snackbar snackbar, Action callback) {
        this.mode = 1;
        this.snackbar = snackbar;
        this.callback = callback;
    }

    public SnackbarActionListener(Action callback, Snackbar snackbar) {
        this.mode = 0;
        this.callback = callback;
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Run the action, then dismiss
                Action action = this.callback;
                Snackbar snackbar = this.snackbar;

                action.invoke();
                snackbar.dismiss();
                return;

            default:
                // Dismiss, then run the callback
                Snackbar snackbar_ = this.snackbar;
                Action action_ = this.callback;
                snackbar_.dismiss();
                action_.invoke();
                return;

        }

    }
}
