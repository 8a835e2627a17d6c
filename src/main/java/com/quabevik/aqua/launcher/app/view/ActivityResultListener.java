package com.quabevik.aqua.launcher.app.view;

import android.content.Intent;

import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.art.ActivityResultCallback;

import app.fenrevio.icons.IconUtils;

/**
 * Takes the icon picker's answer for the item editor: "origin_icon" puts the item's own icon
 * back, "other_icon" applies the icon at the result's uri, and "custom_icon" (the icon it has)
 * changes nothing.
 */
public final class ActivityResultListener implements ActivityResultCallback {
    public final ItemEditView view;

    public ActivityResultListener(ItemEditView view) {
        this.view = view;
    }

    @Override
    public void onResultOK(int requestCode, int resultCode, Intent data) {
        String selected = data == null ? null : data.getStringExtra("selected_icon");
        Icon icon = null;
        if ("origin_icon".equals(selected)) {
            if (view.sourceItem instanceof ShortcutItem)
                icon = ((ShortcutItem) view.sourceItem).getOriginalIcon();
            else if (view.sourceItem instanceof Folder)
                icon = IconUtils.defaultFolderBgIcon();
        } else if ("other_icon".equals(selected) && data.getData() != null) {
            icon = IconUtils.iconFromUri(data.getData());
        }
        if (icon != null)
            view.iconEditListener.onChangeIcon(icon);
    }

    @Override
    public void onResultCancelled(int requestCode, Intent data) {
    }
}
