/*
 * Ends selection mode on click by hiding the activity's edit bar, and does nothing else.
 */
package com.quabevik.appwidget.view;

import android.view.View;

import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;

/**
 * The edit bar's check button: ends selection mode.
 */
public class CheckClickListener implements View.OnClickListener {
    public final ItemIconSelectActivity activity;
    public final int kind;

    public CheckClickListener(ItemIconSelectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Unlike the edit and add-folder buttons, this click dismisses no popup first.
        activity.hideEditBar();
    }
}
