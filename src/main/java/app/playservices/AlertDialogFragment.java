/*
 * Framework DialogFragment that shows a supplied dialog when one is set and otherwise a lazily
 * built empty AlertDialog. It forwards cancellation to an optional listener.
 */
package app.playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Objects;

public class AlertDialogFragment extends DialogFragment {

    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public Dialog defaultDialog;

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog;
        if (this.dialog == null) {
            setShowsDialog(false);
            if (this.defaultDialog == null) {
                final Activity activity = getActivity();
                Objects.requireNonNull(activity, "null reference");
                this.defaultDialog = new AlertDialog.Builder(activity).create();
            }
            dialog = this.defaultDialog;
        } else {
            dialog = this.dialog;
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
