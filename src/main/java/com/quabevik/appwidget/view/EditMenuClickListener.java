package com.quabevik.appwidget.view;

import android.view.View;

import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;

/**
 * The icon chooser's edit button: starts selection mode on the current page.
 */
public class EditMenuClickListener implements View.OnClickListener {
    public final ItemIconSelectActivity activity;
    public final int kind;

    public EditMenuClickListener(ItemIconSelectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPopup();
        activity.showEditBar();
    }
}
