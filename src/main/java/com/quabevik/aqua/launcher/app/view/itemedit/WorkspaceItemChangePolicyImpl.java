/*
 * Applies workspace item edits to shortcuts and folders. changeItem builds a replacement from a
 * copy of the target item, carrying over the source's order, cell, custom icon, label visibility
 * and scale mode. changeTitle, changeIcon and changeScaleMode change the given item in place.
 * isFenrevioRelationReleased compares two items field by field through two private null-tolerant
 * equality helpers. Items that are neither a ShortcutItem nor a Folder are left untouched.
 */
package com.quabevik.aqua.launcher.app.view.itemedit;

import android.content.Intent;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;

/**
 * WorkspaceItemChangePolicy impl class. <br/>
 * 
 */
public class WorkspaceItemChangePolicyImpl implements WorkspaceItemChangePolicy {

    /**
     * Both from and the copy of to must be CellItem instances, because the cell rectangle is moved
     * across through unchecked casts.
     */
    @Override
    public AbsItem changeItem(AbsItem from, AbsItem to) {
        AbsItem result = to.newCopy();
        result.setOrder(from.getOrder());
        ((CellItem) result).setCellRect((((CellItem) from).getCellRect()));

        if (result instanceof Folder) {
            Folder newFolder = (Folder) result;
            // Children are rebuilt from to, not from, because the result takes to's contents and
            // only from's placement and display attributes.
            Folder oldFolder = (Folder) to;
    
            // Clears whatever children the copy holds, so the loops below are its only source of
            // children, each a new object rather than one shared with to.
            newFolder.removeAllChildren();
    
            // Under the all-apps root the children are ApplicationItem entries, each wrapped in a
            // new ShortcutItem; otherwise each ShortcutItem child is copied. Children of any other
            // type are not carried over.
            if (oldFolder.getRoot() instanceof AllApps) {
                for (ApplicationItem app : oldFolder.children(ApplicationItem.class)) {
					ShortcutItem forShortcut = new ShortcutItem(app);
                    newFolder.addChild(forShortcut);
                }
            } else {
                for (ShortcutItem child : oldFolder.children(ShortcutItem.class)) {
					ShortcutItem copy = child.newCopy();
                    newFolder.addChild(copy);
                }
            }
        }

        // If from is neither a shortcut nor a folder, these defaults reach the result: no icon
        // change, label hidden, null scale mode.
        Icon customIcon = null;
        boolean isShowLabel = false;
        String scaleMode = null;

        // the attributes from 'from', and not copied from 'to'
        if (from instanceof ShortcutItem) {
            ShortcutItem fromShortcut = (ShortcutItem) from;

            if (fromShortcut.hasCustomIcon()) {
                customIcon = fromShortcut.getCustomIcon();
            }

            isShowLabel = (fromShortcut.isLabelShown());
            scaleMode = fromShortcut.getScaleMode();

        } else if (from instanceof Folder) {
            Folder fromFolder = (Folder) from;

            // A folder's custom icon is its background icon, so a shortcut's custom icon becomes a
            // folder background below, and the reverse.
            if (fromFolder.hasCustomIcon()) {
                customIcon = fromFolder.getBgIcon();
            }

            isShowLabel = fromFolder.isLabelShown();
            scaleMode = fromFolder.getScaleMode();
        }

        // apply the attributes which is taken above
        if (result instanceof ShortcutItem) {
            ShortcutItem shortcutResult = (ShortcutItem) result;

            if (customIcon != null) {
                shortcutResult.setCustomIcon(customIcon);
            }
            shortcutResult.setLabelShown(isShowLabel);
            shortcutResult.setScaleMode(scaleMode);
        } else if (result instanceof Folder) {
            Folder folderResult = (Folder) result;

            if (customIcon != null) {
                folderResult.setBgIcon(customIcon);
            }
            folderResult.setLabelShown(isShowLabel);
            folderResult.setScaleMode(scaleMode);
        }

        return result;
    }

    /**
     * Mutates and returns from. A shortcut stores a custom title only when its current title is
     * non-null and differs: current "Mail" with title "Mail" changes nothing, and a null current
     * title never takes a custom one. A folder takes title unconditionally, and both types always
     * take isShowLabel.
     */
    @Override
    public AbsItem changeTitle(AbsItem from, String title, boolean isShowLabel) {
        if (from instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) from;
            
            String origin = shortcutItem.getTitle();
            if (origin != null && !origin.equals(title))
                shortcutItem.setCustomTitle(title);
            shortcutItem.setLabelShown(isShowLabel);

        } else if (from instanceof Folder) {
            Folder folderItem = (Folder) from;
            folderItem.setTitle(title);
            folderItem.setLabelShown(isShowLabel);
        }

        return from;
    }

    /**
     * Mutates and returns from; for a shortcut, selectedIcon must be non-null because equals is
     * called on it.
     */
    @Override
    public AbsItem changeIcon(AbsItem from, Icon selectedIcon) {
        if (from instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) from;
           
            final Icon origin = shortcutItem.getOriginalIcon();
            final Icon custom = shortcutItem.getCustomIcon();
        
            final boolean isSameAsOriginal = (origin != null && selectedIcon.equals(origin));
            final boolean isSameAsCustom = (custom != null && selectedIcon.equals(custom));
            
            ShortcutItem fromShortcutItem = (ShortcutItem) from;
            // Picking the original icon clears the custom icon, picking the current custom icon
            // changes nothing, and any other icon becomes the custom icon.
            if (isSameAsOriginal) {
                fromShortcutItem.setCustomIcon(null);
            } else if (!isSameAsCustom) {
                fromShortcutItem.setCustomIcon(selectedIcon);
            }
            
        } else if (from instanceof Folder) {
            Folder fromFolder = (Folder) from;
            Icon oldIcon = fromFolder.getBgIcon();
            boolean isSameAsOriginal = (oldIcon != null && oldIcon.equals(selectedIcon));

            // A null current background always takes selectedIcon.
            if (!isSameAsOriginal) {
                fromFolder.setBgIcon(selectedIcon);
            }
        }
        return from;
    }

    /**
     * True when a shortcut is replaced by a shortcut differing in application data, custom or
     * original icon, or custom or original intent, or when a shortcut is replaced by a folder.
     * Every other pairing returns false, and checks stop at the first difference.
     */
    @Override
    public boolean isFenrevioRelationReleased(final AbsItem from, final AbsItem to) {
        if (from instanceof ShortcutItem && to instanceof ShortcutItem) {
            final ShortcutItem oldItem = (ShortcutItem) from;
            final ShortcutItem newItem = (ShortcutItem) to;

            final ApplicationData oldAppData = oldItem.getApplicationData();
            final ApplicationData newAppData = newItem.getApplicationData();
            if (!objectEquals(oldAppData, newAppData)) {
                return true;
            }

            final Icon oldIcon = oldItem.getCustomIcon();
            final Icon newIcon = newItem.getCustomIcon();
            if (!objectEquals(oldIcon, newIcon)) {
                return true;
            }

            final Icon oldOriginIcon = oldItem.getOriginalIcon();
            final Icon newOriginIcon = newItem.getOriginalIcon();
            if (!objectEquals(newOriginIcon, oldOriginIcon)) {
                return true;
            }
            
            
            final Intent oldCustomIntent = oldItem.getCustomIntent();
            final Intent newCustomIntent = newItem.getCustomIntent();
            // filterEquals ignores extras, so intents differing only in extras count as equal.
            if (!intentEquals(oldCustomIntent, newCustomIntent)) {
                return true;
            }
            
            final Intent oldOriginIntent = oldItem.getOriginalIntent();
            final Intent newOriginIntent = newItem.getOriginalIntent();
            if (!intentEquals(oldOriginIntent, newOriginIntent)) {
                return true;
            }
        } else {
            if (from instanceof ShortcutItem && to instanceof Folder) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public AbsItem changeScaleMode(AbsItem from, IconLabelView.IconScaleMode mode) {
        // Stays null for other item types, so those callers get null rather than the item.
        AbsItem result = null;
    	
    	if (from instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) from;
           
            shortcutItem.setScaleMode(mode.name());
            result = from;
            
        } else if (from instanceof Folder) {
            Folder fromFolder = (Folder) from;

            fromFolder.setScaleMode(mode.name());
            result = from;
        }
        
        return result;
    }
    
    /**
     * True for the same reference, both null included; otherwise equals runs on the non-null side,
     * so null against a value yields that value's equals(null).
     */
    private boolean objectEquals(Object lhs, Object rhs) {
        return (lhs == rhs) ? true : ((lhs != null)? lhs.equals(rhs) : rhs.equals(lhs));
    }
    
    private boolean intentEquals(Intent lhs, Intent rhs) {
        return (lhs == rhs) ? true : ((lhs != null)? lhs.filterEquals(rhs) : rhs.filterEquals(lhs));
    }
}
