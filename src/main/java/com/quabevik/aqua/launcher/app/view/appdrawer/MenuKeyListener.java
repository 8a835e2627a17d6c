/*
 * Makes the menu key dismiss a popup: it consumes the key on press and release and dismisses on
 * release, while other keys pass through.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.KeyEvent;
import android.view.View;

import com.quabevik.aqua.launcher.view.PopupLayerView;

public final class MenuKeyListener implements View.OnKeyListener {
    public final PopupLayerView.Popup popup;

    public MenuKeyListener(PopupLayerView.Popup popup) {
        this.popup = popup;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        PopupLayerView.Popup popup = this.popup;
        final int DEFAULT_FLAGS = AddFavoriteAppPopupView.DEFAULT_FLAGS;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Both events are consumed so neither reaches other handlers; dismissing on ACTION_UP
            // only means one press dismisses once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ((PopupLayerView.PopupFrame) popup).dismiss(false);
                return true;
            }
            return true;
        } else {
            return false;
        }
    }
}
