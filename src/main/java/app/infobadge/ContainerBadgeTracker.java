package app.infobadge;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the badge (unread count and dot) of each component and the items showing it, per container
 * type. Changed items, and the folders holding them, are announced to that container's listeners on
 * the main thread; any number of changes before the refresh runs give one announcement.
 */
public class ContainerBadgeTracker {

    public interface BadgeCountListener {
        void onBadgesChanged(List<BadgeItem> items);
    }

    /** Components that currently carry a badge (a count above 0 or a dot). */
    public final Set<ComponentName> componentNames = new HashSet<ComponentName>();

    private final Map<ComponentName, Integer> counts = new HashMap<ComponentName, Integer>();
    private final Map<ContainerType, Map<ComponentName, Set<AbsItem>>> itemsByContainer = new EnumMap<ContainerType, Map<ComponentName, Set<AbsItem>>>(ContainerType.class);
    private final Map<ContainerType, List<BadgeCountListener>> listeners = new EnumMap<ContainerType, List<BadgeCountListener>>(ContainerType.class);
    private final Map<ContainerType, Set<BadgeItem>> changed = new EnumMap<ContainerType, Set<BadgeItem>>(ContainerType.class);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** Only application shortcuts and ApplicationItems have a component; other items get no badge. */
    public static ComponentName getComponentName(AbsItem item) {
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcut = (ShortcutItem) item;
            return shortcut.isApplication() ? shortcut.getApplicationData().getComponentName() : null;
        }
        if (item instanceof ApplicationItem)
            return ((ApplicationItem) item).getComponentName();
        return null;
    }

    public synchronized void addListener(ContainerType type, BadgeCountListener listener) {
        List<BadgeCountListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<BadgeCountListener>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    /** Containers are rejected; their children are added one by one. The item takes the current badge. */
    public synchronized void addItem(ContainerType type, AbsItem item) {
        if (item instanceof ItemContainer)
            throw new IllegalArgumentException();
        ComponentName cn = getComponentName(item);
        if (type == null || cn == null)
            return;
        Map<ComponentName, Set<AbsItem>> byComponent = itemsByContainer.get(type);
        if (byComponent == null) {
            byComponent = new HashMap<ComponentName, Set<AbsItem>>();
            itemsByContainer.put(type, byComponent);
        }
        Set<AbsItem> items = byComponent.get(cn);
        if (items == null) {
            // Weak keys: items dropped from the model without removeItem do not stay alive here.
            items = Collections.newSetFromMap(new WeakHashMap<AbsItem, Boolean>());
            byComponent.put(cn, items);
        }
        items.add(item);
        applyBadge(type, item, cn);
    }

    public void addItems(ContainerType type, Iterable<AbsItem> items) {
        for (AbsItem item : items)
            addItem(type, item);
        scheduleRefresh();
    }

    /** Returns whether the item was tracked (ItemEditView counts a folder's removed children). */
    public boolean removeItem(ContainerType type, AbsItem item) {
        if (!remove(type, item))
            return false;
        scheduleRefresh();
        return true;
    }

    /** Called before an item changes or leaves the model: it is no longer tracked until added again. */
    public void onItemUpdated(ContainerType type, AbsItem item) {
        removeItem(type, item);
    }

    /** Moves an item between containers. A null fromType only adds, a null toType only removes. */
    public void updateItem(ContainerType fromType, ItemContainer fromParent, ContainerType toType, AbsItem item) {
        synchronized (this) {
            if (fromType != null) {
                // The folder the item left is recounted even when the item was not tracked.
                if (fromParent instanceof Folder)
                    markChanged(fromType, (Folder) fromParent);
                remove(fromType, item);
            }
            if (toType != null)
                addItem(toType, item);
        }
        scheduleRefresh();
    }

    public void updateItems(ContainerType fromType, ItemContainer fromParent, ContainerType toType, Iterable<AbsItem> items) {
        for (AbsItem item : items)
            updateItem(fromType, fromParent, toType, item);
    }

    /** Sets the badge of a component on every tracked item showing it. */
    public void updateBadge(ComponentName cn, int count, boolean drawBadgeDot) {
        synchronized (this) {
            if (count > 0 || drawBadgeDot) {
                componentNames.add(cn);
                counts.put(cn, drawBadgeDot ? -count - 1 : count);
            } else {
                componentNames.remove(cn);
                counts.remove(cn);
            }
            for (Map.Entry<ContainerType, Map<ComponentName, Set<AbsItem>>> entry : itemsByContainer.entrySet()) {
                Set<AbsItem> items = entry.getValue().get(cn);
                if (items == null)
                    continue;
                for (AbsItem item : new ArrayList<AbsItem>(items))
                    applyBadge(entry.getKey(), item, cn);
            }
        }
        scheduleRefresh();
    }

    public void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    private boolean remove(ContainerType type, AbsItem item) {
        Map<ComponentName, Set<AbsItem>> byComponent = type == null ? null : itemsByContainer.get(type);
        ComponentName cn = getComponentName(item);
        Set<AbsItem> items = byComponent == null || cn == null ? null : byComponent.get(cn);
        if (items == null || !items.remove(item))
            return false;
        if (item.getParent() instanceof Folder)
            markChanged(type, (Folder) item.getParent());
        return true;
    }

    /** Counts are stored as count, or as -count-1 when a dot is drawn. */
    private void applyBadge(ContainerType type, AbsItem item, ComponentName cn) {
        if (!(item instanceof BadgeItem))
            return;
        Integer stored = counts.get(cn);
        int value = stored == null ? 0 : stored;
        BadgeItem badgeItem = (BadgeItem) item;
        badgeItem.setBadgeCount(value < 0 ? -value - 1 : value);
        badgeItem.setDrawBadgeDot(value < 0);
        markChanged(type, badgeItem);
        if (item.getParent() instanceof Folder)
            markChanged(type, (Folder) item.getParent());
    }

    private void markChanged(ContainerType type, BadgeItem item) {
        Set<BadgeItem> set = changed.get(type);
        if (set == null) {
            set = new LinkedHashSet<BadgeItem>();
            changed.put(type, set);
        }
        set.add(item);
    }

    /** Each component counts once per folder: two shortcuts to one app with 3 make 3, not 6. */
    private static void recountFolder(Folder folder) {
        int total = 0;
        Set<ComponentName> seen = new HashSet<ComponentName>();
        for (AbsItem child : folder.children()) {
            if (child instanceof BadgeItem && seen.add(getComponentName(child)))
                total += ((BadgeItem) child).getBadgeCount();
        }
        folder.setBadgeCount(total);
    }

    private void refresh() {
        Map<BadgeCountListener, List<BadgeItem>> deliveries = new HashMap<BadgeCountListener, List<BadgeItem>>();
        synchronized (this) {
            for (Map.Entry<ContainerType, Set<BadgeItem>> entry : changed.entrySet()) {
                List<BadgeItem> items = new ArrayList<BadgeItem>(entry.getValue());
                for (BadgeItem item : items) {
                    if (item instanceof Folder)
                        recountFolder((Folder) item);
                }
                List<BadgeCountListener> list = listeners.get(entry.getKey());
                if (list == null || items.isEmpty())
                    continue;
                for (BadgeCountListener listener : list) {
                    List<BadgeItem> forListener = deliveries.get(listener);
                    if (forListener == null)
                        deliveries.put(listener, new ArrayList<BadgeItem>(items));
                    else
                        forListener.addAll(items);
                }
            }
            changed.clear();
        }
        for (Map.Entry<BadgeCountListener, List<BadgeItem>> delivery : deliveries.entrySet())
            delivery.getKey().onBadgesChanged(delivery.getValue());
    }
}
