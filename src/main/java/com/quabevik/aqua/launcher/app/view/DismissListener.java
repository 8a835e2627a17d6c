/*
 * Reacts to a popup window closing, with the action chosen by kind. Kind 0 treats the target as a
 * View and clears its selected state. Any other kind casts the target to a PopupMenuController,
 * reads its listener and returns with no further action.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.View;
import android.widget.PopupWindow;

public final class DismissListener implements PopupWindow.OnDismissListener {
    public final int kind;

    public final Object target;

    public DismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss() {
        switch(this.kind) {
            default: {
                LauncherPopupListener listener = ((PopupMenuController) this.target).listener;
                return;
            }
            case 0: {
                View view = (View) this.target;
                int state = ActionBarView2.defaultFlag;
                view.setSelected(false);
                return;
            }
        }
    }
}
