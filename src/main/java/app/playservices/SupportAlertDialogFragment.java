/*
 * Counterpart of AlertDialogFragment built on k_2 from androidx.fragment.app. R0 returns the
 * supplied dialog or a lazily built, cached empty AlertDialog, and cancellation goes to an
 * optional listener.
 */
package app.playservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.k_2;

import java.util.Objects;

public class SupportAlertDialogFragment extends k_2 {
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public Dialog defaultDialog;

    @Override
    public Dialog R0(final Bundle savedInstanceState) {
        Dialog dialog;
        if (this.dialog == null) {
            this.z0 = false;
            if (this.defaultDialog == null) {
                final Context context = u();
                Objects.requireNonNull(context, "null reference");
                this.defaultDialog = new AlertDialog.Builder(context).create();
            }
            dialog = this.defaultDialog;
        } else {
            dialog = this.dialog;
        }
        return dialog;
    }

    @Override
    public void U0(FragmentManager manager, String tag) {
        super.U0(manager, tag);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }
}
