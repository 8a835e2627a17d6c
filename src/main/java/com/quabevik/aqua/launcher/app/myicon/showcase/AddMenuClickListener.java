package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.view.View;

/**
 * The action bar's add button: picks an image in the gallery to add as an icon.
 */
public class AddMenuClickListener implements View.OnClickListener {
    public final ItemIconSelectActivity activity;
    public final int kind;

    public AddMenuClickListener(ItemIconSelectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPopup();
        activity.openGalleryPicker();
    }
}
