package helpers;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;

import app.fenrevio.icons.IconUtils;

/**
 * Item preparation shared by the desktop and dock drop targets.
 */
public class ItemHelper {

    /**
     * Returns the item to place for a dropped drag object, so the source item stays where it was:
     * an app from the drawer becomes a new shortcut, scaled CENTER_INSIDE on a themed workspace
     * and FIXED otherwise; a favourite is copied with id -1 and copies of its icons. Any other
     * item is returned as is.
     */
    public static AbsItem prepareForDrop(AbsItem item, boolean themed) {
        if (item instanceof ShortcutItem.ShortcutConvertable) {
            ShortcutItem shortcutItem = ((ShortcutItem.ShortcutConvertable) item).convertToShortcut();
            IconLabelView.IconScaleMode scaleMode = themed ? IconLabelView.IconScaleMode.CENTER_INSIDE : IconLabelView.IconScaleMode.FIXED;
            shortcutItem.setScaleMode(scaleMode.name());
            return shortcutItem;
        }
        if (item.getRoot() instanceof FavoriteApps) {
            AbsItem copy = item.newCopy();
            copy.setId(-1);
            IconUtils.replaceIconsWithCopies(copy);
            return copy;
        }
        return item;
    }
}
