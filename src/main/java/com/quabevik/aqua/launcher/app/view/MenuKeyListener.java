/*
 * Lets the hardware menu key close an open popup. When the key is released, it dismisses the popup
 * held by the target and reports the event as handled. Kind 0 expects an ActionBarView2 and closes
 * its menuPopup; any other kind expects a PopupMenuController and closes its popupWindow.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.KeyEvent;
import android.view.View;

public final class MenuKeyListener implements View.OnKeyListener {
    public final int kind;
    
    public final Object target;
    
    public MenuKeyListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        int kind = this.kind;
        boolean handled = true;
        switch (kind) {
            default: {
                PopupMenuController controller = (PopupMenuController) this.target;
                // Only the release of the menu key closes the popup. The key's ACTION_DOWN and
                // every other key return false, so the event is not consumed.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                    controller.popupWindow.dismiss();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 0: {
                ActionBarView2 actionBar = (ActionBarView2) this.target;
                int state = ActionBarView2.defaultFlag;
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                    actionBar.menuPopup.dismiss();
                } else {
                    handled = false;
                }
                return handled;
            }
        }
    }
}
