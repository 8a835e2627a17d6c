/*
 * Applies a chosen icon to a launcher item in place and returns the same object. Shortcuts gain or
 * lose a custom icon, folders get a new background icon, and any other item type is returned
 * unchanged.
 */
package com.quabevik.aqua.launcher.app.iconedit.util;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import app.fenrevio.icons.IconUtils;

public class IconReplacer {

    public AbsItem applyIcon(AbsItem baseItem, Icon icon) {
        if (baseItem instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) baseItem;
            Icon originalIcon = shortcutItem.getOriginalIcon();
            Icon customIcon = shortcutItem.getCustomIcon();

            // Choosing the shortcut's original icon clears both custom icons, which reverts it,
            // and choosing its current custom icon changes nothing. icon.equals runs whenever
            // either stored icon is set, so icon must then be non-null.
            boolean isOriginalIcon = originalIcon != null && icon.equals(originalIcon);
            boolean isCustomIcon = customIcon != null && icon.equals(customIcon);
            if(isOriginalIcon) {
                shortcutItem.setCustomIcon(null);
                shortcutItem.setCustomAnimatedIcon(null);
            } else if(!isCustomIcon) {
                shortcutItem.setCustomIcon(icon);
                shortcutItem.setCustomAnimatedIcon(IconUtils.toAnimatedIcon(icon));
            }
        } else if (baseItem instanceof Folder) {
            Folder folder = (Folder) baseItem;
            Icon bgIcon = folder.getBgIcon();
            boolean isFolderBgIcon = bgIcon != null && bgIcon.equals(icon);
            if(!isFolderBgIcon) {
                folder.setBgIcon(icon);
                folder.setBgAnimatedIcon(IconUtils.toAnimatedIcon(icon));
            }
        }
        return baseItem;
    }
}
