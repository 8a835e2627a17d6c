package confirm;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.AlertController2;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * Asks whether to save before leaving an edit mode: save, leave without saving, or cancel. Each
 * choice runs its runnable and closes the dialog.
 */
public final class UnsavedChangesDialog {
    /** Given by the caller; the dialog does not read it. */
    public final int kind;

    public UnsavedChangesDialog(int kind) {
        this.kind = kind;
    }

    public void show(Context context, Runnable onSave, Runnable onDiscard, Runnable onCancel) {
        AlertController2 dialog = new AlertController2(context, R.style.Theme_BuzzAlertDialog);
        dialog.setTitle(R.string.exit_title);
        dialog.setMessage(R.string.exit_popup_caution);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.exit_save_button, (d, which) -> onSave.run());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.exit_cancel_close_button, (d, which) -> onDiscard.run());
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.cancel, (d, which) -> onCancel.run());
        dialog.show();
    }
}
