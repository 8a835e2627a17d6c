/*
 * Key listener for three popups chosen by kind. Kind 0 closes the editor's action popup when the
 * menu key is released. Kind 1 turns a released back key into a click on a pager child's cancel
 * button. Any other kind closes an action menu's popup frame when the menu key is released. Each
 * kind returns true for the keys it consumes and false otherwise.
 */
package com.quabevik.appwidget.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView;
import com.quabevik.aqua.launcher.app.view.appdrawer.ActionMenuController;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import java.util.Objects;

public final class KeyDismissListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public KeyDismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean dismissHandled = false;
        if (this.kind != 0) {
            if (this.kind != 1) {
                ActionMenuController controller = (ActionMenuController) this.target;
                Objects.requireNonNull(controller);
                // The menu key is consumed on both down and up, but the popup is dismissed only on up.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        // The controller's popup must be a PopupLayerView.PopupFrame for this cast
                        // to succeed.
                        PopupLayerView.PopupFrame popupFrame = (PopupLayerView.PopupFrame) controller.popup;
                        popupFrame.dismiss(false);
                    }
                    return true;
                }
            } else {
                PagerContainerChildView pagerContainerChildView = (PagerContainerChildView) this.target;
                Objects.requireNonNull(pagerContainerChildView);
                // A back-key down event returns false, while the menu key is consumed in both
                // directions without any action.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    pagerContainerChildView.cancelButton.performClick();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU){
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            EditorView editor = (EditorView) this.target;
            ContextMenuPopup.TextMenuItem saveItem = EditorView.saveItem;
            // The menu-key down event is not consumed here, unlike in the other two kinds, which
            // consume the menu key in both directions.
            if (keyCode == KeyEvent.KEYCODE_MENU && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                PopupWindow popupWindow = editor.actionPopup;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return true;
            } else {
                return false;
            }
        }
        // Reached only by the third kind for keys other than menu, and returns false.
        return dismissHandled;
    }
}
