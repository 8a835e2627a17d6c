/*
 * One shared, stateless instance takes every Back event on its view. Back cancels the view only on
 * key-up, and only when the view is a PopupLayerView.Popup.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.view.KeyEvent;
import android.view.View;

import com.quabevik.aqua.launcher.view.PopupLayerView;

/**
 * Back on a coachmark popup closes the coachmark only.
 */
public class CoachmarkKeyListener implements View.OnKeyListener {
    public static final CoachmarkKeyListener INSTANCE = new CoachmarkKeyListener();

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys return false, so the view handles them as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;
        if (event.getAction() == KeyEvent.ACTION_UP && v instanceof PopupLayerView.Popup)
            ((PopupLayerView.Popup) v).cancel();
        // Key-down returns true as well, so no other handler acts on the half of the press before
        // the up.
        return true;
    }
}
