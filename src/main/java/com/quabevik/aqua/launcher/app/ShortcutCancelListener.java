/*
 * Cancelling the dialog still launches the shortcut for the given view. The stored item must be a
 * ShortcutItem, because onCancel casts it and any other item type throws ClassCastException.
 */
package com.quabevik.aqua.launcher.app;

import android.content.DialogInterface;
import android.view.View;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ShortcutItem;

public final class ShortcutCancelListener implements DialogInterface.OnCancelListener {
    public final HomeActivity activity;
    public final View view;
    public final AbsItem shortcut;

    public ShortcutCancelListener(HomeActivity homeActivity, View view, AbsItem absItem) {
        activity = homeActivity;
        this.view = view;
        this.shortcut = absItem;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.launchShortcut(view, (ShortcutItem) shortcut);
    }
}
