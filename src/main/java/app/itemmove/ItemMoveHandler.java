package app.itemmove;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves items into and out of a folder and saves them. Subclasses say how one item leaves or
 * enters the folder; moveItems makes the folder hold exactly the given items.
 */
public abstract class ItemMoveHandler {

    protected final int moveType;
    /** The badge tracker to update; null given to the constructor means the application's one. */
    protected final Object tracker;

    protected ItemMoveHandler(int moveType, Object tracker) {
        this.moveType = moveType;
        this.tracker = tracker != null ? tracker : LauncherApplication.getInstance().containerBadgeRegistry;
    }

    public abstract void moveOutOfFolder(Folder source, AbsItem item);

    public abstract void moveIntoFolder(Folder targetFolder, ItemContainer sourceContainer, AbsItem item, int pos);

    /**
     * Children of the folder that are not in items are moved out; items not yet in the folder are
     * appended in list order.
     */
    public void moveItems(Folder folder, List<? extends AbsItem> items) {
        List<AbsItem> current = new ArrayList<AbsItem>();
        for (int i = 0; i < folder.getChildCount(); i++)
            current.add(folder.getChildAt(i));
        for (AbsItem child : current) {
            if (!items.contains(child))
                moveOutOfFolder(folder, child);
        }
        for (AbsItem item : items) {
            if (item.getParent() != folder)
                moveIntoFolder(folder, item.getParent(), item, folder.getChildCount());
        }
    }

    protected void saveItem(AbsItem item) {
        LauncherApplication.getInstance().getItemDao().save(item);
    }
}
