/*
 * Dialog button listener with three shared instances that differ only in kind. Every branch of the
 * switch cancels the dialog. Any kind other than 0 or 1, such as ALL_APPS_CANCEL's 2, takes the
 * default branch.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.iconedit.util.DeleteAllIconsDialogFragment;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener DEFAULT_CANCEL = new DismissClickListener(0);
    public static final DismissClickListener ALL_APPS_CANCEL = new DismissClickListener(2);
    public static final DismissClickListener ICON_EDIT_CANCEL = new DismissClickListener(1);

    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                dialogInterface.cancel();
                return;
            case 1:
                {
                    dialogInterface.cancel();
                    return;
                }
            default:
                {
                    // static read keeps the owning class initialized
                    AllAppsNewView.Companion marker = AllAppsNewView.Companion;
                    dialogInterface.cancel();
                    return;
                }
        }
    }
}
