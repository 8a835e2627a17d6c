package dialoglistener;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.view.ItemEditView;

/**
 * Buttons of the item editor's "cancel the edit?" dialog (kind 1). OK drops the changes and
 * closes the editor with the item as it was; the other button keeps editing.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogButtonListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                ItemEditView view = (ItemEditView) target;
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE && view.targetLabelView != null) {
                    view.trackUsage(false);
                    view.commitChanges(false);
                }
                return;
            }
        }
    }
}
