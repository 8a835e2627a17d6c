/*
 * Shows the yes/cancel question about also logging in to the browser and forwards each outcome to
 * the host activity through BrowserSyncDialogListener. onAttach takes the listener from the
 * context only when it implements the interface, and onDetach clears it, so each callback checks
 * for null before calling it.
 */
package jp.co.weltalin.cybevio.sso.browsersync;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class BrowserSyncDialogFragment extends DialogFragment {

    public BrowserSyncDialogListener listener;
    /**
     * BrowserSyncActivity looks up an existing dialog by this tag before adding a new one.
     */
    static final String DIALOG_TAG = "jp.co.weltalin.cybevio.sso.browsersync.dialog";
    public interface BrowserSyncDialogListener {
        void onCancelRequested(BrowserSyncDialogFragment dialog);
        void onDismissRequested(BrowserSyncDialogFragment dialog);
        void onConfirmRequested(BrowserSyncDialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle("ブラウザーもログインしますか？")
                .setMessage("アプリとブラウザーどちらも便利に利用できます。")
                .setCancelable(true)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
                        // Back is handled on key-up and consumed by returning true, so it reports
                        // onDismissRequested instead of reaching the dialog's own back handling;
                        // other keys and the key-down return false.
                        if (code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if (listener != null) {
                                listener.onDismissRequested(BrowserSyncDialogFragment.this);
                            }
                            return true;
                        } else return false;
                    }
                })
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirmRequested(BrowserSyncDialogFragment.this);
                        }
                    }
                })
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button and the back key both map to onDismissRequested;
                        // only the positive button calls onConfirmRequested.
                        if (listener != null) {
                            listener.onDismissRequested(BrowserSyncDialogFragment.this);
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BrowserSyncDialogListener) listener = (BrowserSyncDialogListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the dialog is cancelled by something other than the back key, which this
        // listener has already consumed; it reports onCancelRequested.
        if (listener != null) {
            listener.onCancelRequested(this);
        }
    }
}
