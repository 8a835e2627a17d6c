/*
 * A DialogFragment that shows a ProgressAlertDialog with the message and cancelability taken from
 * its arguments. The dialog is kept in a field, so a repeated onCreateDialog returns the same
 * instance until onDestroy drops it.
 */
package jp.co.weltalin.cybevio.sso;

import android.app.Dialog;
import android.os.Bundle;

public class ProgressDialogFragment extends androidx.fragment.app.DialogFragment
{
    public ProgressAlertDialog dialog = null;

    @Override
    public Dialog getDialog()
    {
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle sis)
    {
        // Arguments must be set before the dialog is created; getArguments would otherwise return
        // null and this line throws.
        Bundle args = getArguments();
        setCancelable(args.getBoolean("Cancelable", false));

        if (dialog != null) {
            return dialog;
        }

        ProgressAlertDialog dialog = new ProgressAlertDialog(getActivity());
        this.dialog = dialog;

        String message = args.getString("Message");
        if (dialog.progressBar != null && dialog.messageView != null) {
            dialog.messageView.setText(message);
        } else {
            dialog.message = message;
        }

        return this.dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialog = null;
    }
}
