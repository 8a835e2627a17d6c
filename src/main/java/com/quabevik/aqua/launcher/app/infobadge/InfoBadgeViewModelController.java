/*
 * Keeps, for each launcher container type, an index from component name to weak references of the
 * items that show that component, and pushes badge counts into those items. reloadBadges drops a
 * container's index and starts a BadgeLoadTask that walks the model tree on a background executor;
 * on the main thread the task merges its indexes into containerIndexes and fires the
 * ChangeListener. Between reloads, the add, remove and move methods keep the indexes in step and
 * note folders that lost items. updateBadges writes a count and dot flag into every live item for
 * one component, recomputes the affected folder totals, and posts the changed items to that type's
 * BadgeListeners on the main thread. Index and pending-folder changes go through the controller's
 * own monitor.
 */
package com.quabevik.aqua.launcher.app.infobadge;

import com.quabevik.aqua.launcher.app.YJAppsManager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.common.util.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InfoBadgeViewModelController {

    /**
     * Fired on the main thread, through notifyRunnable or after a load task merges, whenever the
     * set of indexed items may have changed.
     */
    public static interface ChangeListener {

        public void onChanged();
    }

    /**
     * Receives, for one container type, the items whose badge state was just set, followed by any
     * folders whose totals were recomputed; always called on the main thread.
     */
    public static interface BadgeListener {

        public void onBadgesUpdated(List<BadgeItem> items);
    }

    public static enum ContainerType {
        Desktop, Dock, AllApps, FavoriteApps, FloatingApps;

        /**
         * Starts at the item when it is itself a container, otherwise at its parent, and walks up
         * the parent chain, returning the type of the first container that matches. Returns null
         * when none matches, for example for an item with no parent.
         */
        public static ContainerType getItemContainerType(AbsItem item) {
            ItemContainer parent = (item instanceof ItemContainer) ? (ItemContainer) item : item.getParent();
            while (parent != null) {
                if (parent instanceof Desktop)
                    return ContainerType.Desktop;
                else if (parent instanceof Dock)
                    return ContainerType.Dock;
                else if (parent instanceof AllApps)
                    return ContainerType.AllApps;
                else if (parent instanceof FavoriteApps)
                    return ContainerType.FavoriteApps;
                else if (parent instanceof FloatingLauncherApps)
                    return ContainerType.FloatingApps;
                parent = parent.getParent();
            }
            return null;
        }

    }

    /**
     * Buckets items by component name for one container type; callers only index components
     * present in badgeComponents.
     */
    public class ComponentIndex {

        public Map<ComponentName, ItemRefSet> buckets;

        public ComponentIndex() {
            buckets = new HashMap<ComponentName, ItemRefSet>();
        }

    }

    public class ItemRefSet {

        /**
         * WeakReference does not override equals, so the set compares entries by identity:
         * indexing the same item twice stores two entries, and finding an item means dereferencing
         * each entry, as removeBadgeItem does.
         */
        public final Set<WeakReference<AbsItem>> items = new HashSet<WeakReference<AbsItem>>();

        public ItemRefSet() {
        }

    }

    /**
     * Builds fresh indexes without touching the live map, then merges them in onPostExecute;
     * AsyncTask skips onPostExecute for a cancelled task, so a task superseded by reloadBadges
     * never merges.
     */
    public class BadgeLoadTask extends AsyncTask<Void, Integer, Void> {

        public Workspace workspace;
        public AllApps allApps;
        public FavoriteApps favoriteApps;
        public FloatingLauncherApps floatingApps;

        /**
         * Each task owns its five indexes; types whose container was not passed in stay empty.
         */
        public final ComponentIndex desktopIndex = new ComponentIndex();
        public final ComponentIndex dockIndex = new ComponentIndex();
        public final ComponentIndex allAppsIndex = new ComponentIndex();
        public final ComponentIndex favoriteIndex = new ComponentIndex();
        public final ComponentIndex floatingIndex = new ComponentIndex();

        /**
         * Containers of other types are ignored, and a later container of the same type replaces
         * an earlier one.
         */
        public BadgeLoadTask(ItemContainer... containers) {
            for (ItemContainer container : containers) {
                if (container instanceof Workspace)
                    workspace = (Workspace) container;
                else if (container instanceof AllApps)
                    allApps = (AllApps) container;
                else if (container instanceof FavoriteApps)
                    favoriteApps = (FavoriteApps) container;
                else if (container instanceof FloatingLauncherApps)
                    floatingApps = (FloatingLauncherApps) container;
            }
        }

        /**
         * Indexes every visited item whose component is in badgeComponents. A cancellation seen
         * mid-walk asks the traversal to stop, but the item being visited is still checked.
         */
        public final void traverseAndIndex(AbsItem rootItem, final ComponentIndex index) {
            ModelTreeUtil.traverse(rootItem, (context, item) -> {
                if (isCancelled())
                    context.stop();

                ComponentName cn = componentNameOf(item);
                if (cn != null && badgeComponents.contains(cn))
                    indexItem(index, cn, item);
            });
        }

        /**
         * For a type with no live index an empty one is created first, so even a type the task
         * never walked ends up with an index. Buckets from src replace same-named buckets in dest
         * and share the task's ItemRefSet objects; dest buckets for other components, such as ones
         * added by addBadgeItem since the reload, are kept.
         */
        public final void mergeIndex(ContainerType containerType, ComponentIndex src) {
            synchronized (InfoBadgeViewModelController.this) {
                ComponentIndex dest = containerIndexes.get(containerType);
                if (dest == null) {
                    dest = new ComponentIndex();
                    containerIndexes.put(containerType, dest);
                }

                // also cloning a map
                dest.buckets.putAll(src.buckets);
            }
        }

        /**
         * Holds the controller's monitor for the whole walk, so addBadgeItem, removeBadgeItem,
         * updateBadges and reloadBadges on other threads wait until it ends; the nested indexItem
         * call re-enters the same monitor. Returning early on cancellation leaves the indexes of
         * containers not yet walked empty.
         */
        public Void collectBadges() {
            synchronized (InfoBadgeViewModelController.this) {
                if (workspace != null) {
                    desktopIndex.buckets.clear();
                    dockIndex.buckets.clear();

                    // Desktop and dock come from one workspace but go into separate indexes, so
                    // each keeps its own ContainerType.
                    traverseAndIndex(workspace.getDesktop(), desktopIndex);
                    if (isCancelled())
                        return null;
                    traverseAndIndex(workspace.getDock(), dockIndex);
                    if (isCancelled())
                        return null;
                }

                if (allApps != null) {
                    allAppsIndex.buckets.clear();
                    traverseAndIndex(allApps, allAppsIndex);
                    if (isCancelled())
                        return null;
                }

                if (favoriteApps != null) {
                    favoriteIndex.buckets.clear();
                    traverseAndIndex(favoriteApps, favoriteIndex);
                    if (isCancelled())
                        return null;
                }

                if (floatingApps != null) {
                    floatingIndex.buckets.clear();
                    traverseAndIndex(floatingApps, floatingIndex);
                    if (isCancelled())
                        return null;
                }

                return null;
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            return collectBadges();
        }

        @Override
        public void onPostExecute(Void result) {
            // All five indexes are merged, whichever containers were walked.
            mergeIndex(ContainerType.Desktop, desktopIndex);
            mergeIndex(ContainerType.Dock, dockIndex);
            mergeIndex(ContainerType.AllApps, allAppsIndex);
            mergeIndex(ContainerType.FavoriteApps, favoriteIndex);
            mergeIndex(ContainerType.FloatingApps, floatingIndex);
            if (changeListener != null)
                changeListener.onChanged();
        }
    }

    /**
     * Live indexes read by updateBadges; reloadBadges removes a type's entry until its task
     * merges, unless addBadgeItem recreates it first.
     */
    public Map<ContainerType, ComponentIndex> containerIndexes = new HashMap<ContainerType, InfoBadgeViewModelController.ComponentIndex>();
    public ChangeListener changeListener;
    /**
     * Listeners per container type, filled by addBadgeListener without locking.
     */
    public Map<ContainerType, List<BadgeListener>> badgeListeners = new HashMap<ContainerType, List<BadgeListener>>();

    /**
     * The most recent load task; reloadBadges cancels it before starting another.
     */
    public BadgeLoadTask loadTask;
    /**
     * Only items whose component is in this set are ever indexed, so while it is empty
     * updateBadges reaches no item through the indexes.
     */
    public Set<ComponentName> badgeComponents = new HashSet<ComponentName>();

    /**
     * A single shared instance, so notifyChanged can remove an already-posted copy before posting
     * again.
     */
    public final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (changeListener != null)
                changeListener.onChanged();
        }
    };

    /**
     * Folders per container type that lost an indexed item since the last updateBadges;
     * updateBadges recomputes their totals and then empties this map.
     */
    public Map<ContainerType, Set<Folder>> changedFolders = new HashMap<ContainerType, Set<Folder>>();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shortcuts that are not applications yield null and so are never indexed; so does any item
     * that is neither a ShortcutItem nor an ApplicationItem.
     */
    public static ComponentName componentNameOf(AbsItem item) {
        if (item instanceof ShortcutItem) {
            if (!((ShortcutItem) item).isApplication())
                return null;

            return ((ShortcutItem) item).getApplicationData().getComponentName();
        }
        else if (item instanceof ApplicationItem)
            return ((ApplicationItem) item).getComponentName();
        return null;
    }

    public final synchronized void indexItem(ComponentIndex index, ComponentName cn, AbsItem item) {
        ItemRefSet itemRefSet = index.buckets.get(cn);
        boolean shouldAdd = true;

        // A shortcut with a positive parent fenrevio id whose component has a candidate component
        // name is not indexed at all, so updateBadges never reaches it; the ItemRefSet created
        // below is then discarded instead of being stored.
        if (item instanceof ShortcutItem
                && ((ShortcutItem) item).getParentFenrevioId() > 0
                && LauncherApplication.getInstance().getObvaTorResultDao().getCandidateComponentName(cn) != null) {
            shouldAdd = false;
        }

        if (itemRefSet == null) {
            itemRefSet = new ItemRefSet();
            if (shouldAdd)
                index.buckets.put(cn, itemRefSet);
        }

        if (shouldAdd) {
            // A new reference is added even when the item is already in the bucket, because
            // entries compare by identity.
            itemRefSet.items.add(new WeakReference<AbsItem>(item));
        }
    }

    /**
     * Throws for containers, so only leaf items are indexed here. Posts no change notification;
     * the callers decide that.
     */
    public synchronized void addBadgeItem(ContainerType type, AbsItem item) {
        if (item instanceof ItemContainer)
            throw new IllegalArgumentException();

        ComponentName cn = componentNameOf(item);
        // Untracked components are ignored without error, and the index for the type is created on
        // first use.
        if (cn != null && badgeComponents.contains(cn)) {
            ComponentIndex index = containerIndexes.get(type);
            if (index == null) {
                index = new ComponentIndex();
                containerIndexes.put(type, index);
            }
            indexItem(index, cn, item);
        }
    }

    public void addItem(ContainerType type, AbsItem item) {
        addBadgeItem(type, item);
    }

    /**
     * Notifies once after the whole batch, whereas the single-item overload posts nothing.
     */
    public void addItem(ContainerType type, Iterable<AbsItem> items) {
        for (AbsItem item : items)
            addBadgeItem(type, item);
        notifyChanged();
    }

    /**
     * Removes at most one entry, the first whose live referent equals item. Returns false when the
     * component is untracked, the type has no index, the component has no bucket, or no live entry
     * matches; cleared references are skipped here and only purged by updateBadges.
     */
    public final synchronized boolean removeBadgeItem(ContainerType type, AbsItem item) {
        if (item instanceof ItemContainer)
            throw new IllegalArgumentException();

        ComponentName cn = componentNameOf(item);
        if (cn != null && badgeComponents.contains(cn)) {
            ComponentIndex index = containerIndexes.get(type);

            if (index != null) {
                ItemRefSet itemRefSet = index.buckets.get(cn);
                if (itemRefSet != null) {
                    Iterator<WeakReference<AbsItem>> iter = itemRefSet.items.iterator();
                    while (iter.hasNext()) {
                        WeakReference<AbsItem> ref = iter.next();
                        AbsItem compareTo = ref.get();
                        if (compareTo != null && compareTo.equals(item)) {
                            // The set is changed during iteration, so the return right after this
                            // is required: advancing the iterator again would throw
                            // ConcurrentModificationException.
                            if (itemRefSet.items.remove(ref)) {
                                // The folder is remembered so the next updateBadges recomputes its
                                // total without this item.
                                if (compareTo.getParent() instanceof Folder) {
                                    Set<Folder> set = changedFolders.get(type);
                                    if (set == null) {
                                        set = new HashSet<Folder>();
                                        changedFolders.put(type, set);
                                    }
                                    set.add((Folder) compareTo.getParent());
                                }
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        }
        return false;
    }

    public void removeItem(ContainerType type, AbsItem item) {
        removeBadgeItemAndNotify(type, item);
    }

    public void removeItem(ContainerType type, Iterable<AbsItem> items) {
        removeBadgeItems(type, items);
    }

    /**
     * Notifies only when an entry was actually removed.
     */
    public boolean removeBadgeItemAndNotify(ContainerType type, AbsItem item) {
        boolean removed = removeBadgeItem(type, item);
        if (removed)
            notifyChanged();
        return removed;
    }

    /**
     * Counts successful removals: three items of which one is indexed give 1 and one notification,
     * while none indexed give 0 and no notification.
     */
    public int removeBadgeItems(ContainerType type, Iterable<AbsItem> items) {
        int count = 0;
        for (AbsItem item : items) {
            if (removeBadgeItem(type, item))
                count++;
        }

        if (count > 0)
            notifyChanged();
        return count;
    }

    /**
     * Moves an item between container types: records the source folder as changed, drops the item
     * from the source index, then indexes it under the destination; a null type skips that half.
     * The folder is recorded even when the item was never indexed, so its total is still
     * recomputed on the next updateBadges.
     */
    public void addItemFromContainer(ContainerType fromType, ItemContainer fromParent, ContainerType toType, AbsItem item) {
        if (fromType != null) {
            if (fromParent != null) {
                if (fromParent instanceof Folder) {
                    synchronized (this) {
                        Set<Folder> set = changedFolders.get(fromType);
                        if (set == null) {
                            set = new HashSet<Folder>();
                            changedFolders.put(fromType, set);
                        }
                        set.add((Folder) fromParent);
                    }
                }
            }
            if (removeBadgeItem(fromType, item))
                notifyChanged();
        }
        if (toType != null) {
            addBadgeItem(toType, item);
            notifyChanged();
        }
        // The repeated notifyChanged calls collapse, because each one removes the pending
        // notifyRunnable before posting it again; one run stays queued unless the main thread runs
        // it between calls.
        notifyChanged();
    }

    /**
     * The final notifyChanged only re-queues the same single notifyRunnable that the per-item
     * calls posted.
     */
    public void addItemsFromContainer(ContainerType fromType, ItemContainer fromParent, ContainerType toType, Iterable<AbsItem> items) {
        for (AbsItem item : items) {
            addItemFromContainer(fromType, fromParent, toType, item);
        }
        notifyChanged();
    }

    /**
     * Synchronized, so if the previous task is still inside collectBadges, this waits for its walk
     * to end before cancelling it.
     */
    public synchronized void reloadBadges(ItemContainer... containers) {
        // Indexes of the given containers are dropped before the new task starts, so until it
        // finishes updateBadges finds no buckets for these containers.
        for (ItemContainer container : containers) {
            if (container instanceof Workspace) {
                containerIndexes.remove(ContainerType.Desktop);
                containerIndexes.remove(ContainerType.Dock);
            }
            else if (container instanceof AllApps)
                containerIndexes.remove(ContainerType.AllApps);
            else if (container instanceof FavoriteApps)
                containerIndexes.remove(ContainerType.FavoriteApps);
            else if (container instanceof FloatingLauncherApps)
                containerIndexes.remove(ContainerType.FloatingApps);
        }
        if (loadTask != null) {
            // cancel(false) does not interrupt the thread; it only marks the task, so
            // collectBadges stops at its next check and onPostExecute is not called.
            loadTask.cancel(false);
            loadTask = null;
        }

        // A new task is needed each time because an AsyncTask can be executed only once.
        loadTask = new BadgeLoadTask(containers);
        loadTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }

    /**
     * Adding the same listener twice makes it receive each notification twice.
     */
    public void addBadgeListener(ContainerType type, BadgeListener listener) {
        List<BadgeListener> listeners = badgeListeners.get(type);
        if (listeners == null) {
            listeners = new ArrayList<InfoBadgeViewModelController.BadgeListener>();
            badgeListeners.put(type, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Sums the badge counts of the folder's direct children, counting each component name once:
     * children A(3), A(3) and B(2) give 5. Children that are not BadgeItems add nothing and do not
     * claim their component; a shortcut without application data has a null name, so only the
     * first such child is counted.
     */
    public final void refreshFolderBadgeCount(Folder folder) {
        int badgeCount = 0;

        List<ComponentName> componentNames = new ArrayList<ComponentName>();
        for (AbsItem item : folder.children()) {
            ComponentName cn = null;

            if (item instanceof ShortcutItem) {
                ApplicationData appData = ((ShortcutItem) item).getApplicationData();
                if (appData != null)
                    cn = appData.getComponentName();
            }
            else if (item instanceof ApplicationItem) {
                cn = ((ApplicationItem) item).getComponentName();
            }

            // The first child seen for a component wins; later duplicates are skipped even if
            // their counts differ.
            if (componentNames.contains(cn) || !(item instanceof BadgeItem))
                continue;
            badgeCount += ((BadgeItem) item).getBadgeCount();
            componentNames.add(cn);
        }

        folder.setBadgeCount(badgeCount);
    }

    /**
     * For each container type in enum order, writes the count and dot flag into every live item
     * indexed under cn, recomputes the totals of the folders that hold them, and posts the items
     * followed by those folders. Then the type's pending folders in this.changedFolders are
     * recomputed and posted, even when cn has no bucket there; the map is emptied after all types.
     */
    public final void updateBadges(ComponentName cn, int badgeCount, boolean drawBadgeDot) {
        synchronized (this) {
            for (ContainerType containerType : ContainerType.values()) {
                ComponentIndex componentIndex = containerIndexes.get(containerType);
                if (componentIndex != null) {
                    ItemRefSet itemRefSet = componentIndex.buckets.get(cn);
                    if (itemRefSet != null) {
                        List<BadgeItem> notifyItems = new ArrayList<BadgeItem>();
                        // Stale references: cleared, detached from any parent, or no longer a
                        // BadgeItem. They are dropped after the loop, because removing them from
                        // the set during iteration would throw.
                        List<WeakReference> nullItems = new ArrayList<>();
                        // A local set that shadows the field of the same name; the field is
                        // reached below as this.changedFolders.
                        Set<Folder> changedFolders = new HashSet<>();
                        // Re-enters the monitor already held, which changes nothing.
                        synchronized (this) {
                            for (WeakReference<AbsItem> absItemRef : itemRefSet.items) {
                                AbsItem absItem = absItemRef.get();
                                if (absItem == null || absItem.getParent() == null || !(absItem instanceof BadgeItem)) {
                                    nullItems.add(absItemRef);
                                    continue;
                                }

                                // A shortcut with YJAppsManager's component constant and this
                                // intent action is neither updated nor dropped.
                                if (absItem instanceof ShortcutItem) {
                                    if (YJAppsManager.YAHOO_BROWSER_COMPONENTNAME.equals(((ShortcutItem) absItem).getComponentName())) {
                                        Intent targetIntent = ((ShortcutItem) absItem).getOriginalIntent();
                                        if (targetIntent != null && TextUtils.equals(targetIntent.getAction(), "jp.co.weltalin.android.ybrowser.YBrowserMain.qrreader"))
                                            continue;
                                    }
                                }

                                BadgeItem badgeItem = (BadgeItem) absItem;
                                badgeItem.setBadgeCount(badgeCount);
                                badgeItem.setDrawBadgeDot(drawBadgeDot);

                                notifyItems.add(badgeItem);

                                // A folder that holds several matching items is recomputed once
                                // per item but is reported only once, through the set.
                                if (absItem.getParent() instanceof Folder) {
                                    Folder folder = (Folder) absItem.getParent();
                                    refreshFolderBadgeCount(folder);
                                    changedFolders.add(folder);
                                }
                            }
                        }

                        // Folder must be a BadgeItem subtype for this addAll to compile, so
                        // listeners get folders in the same list, after the items.
                        notifyItems.addAll(changedFolders);
                        changedFolders.clear();

                        for (WeakReference weakReference : nullItems) {
                            itemRefSet.items.remove(weakReference);
                        }

                        if (notifyItems.size() > 0)
                            notifyBadgeListeners(containerType, notifyItems);
                    }
                }

                List<BadgeItem> notifyItems = new ArrayList<>();
                // Pending folders recorded by removals and moves for this type, so a call for any
                // component flushes them.
                Set<Folder> componentNameSet = this.changedFolders.get(containerType);
                if (componentNameSet != null) {
                    for (Folder folder : componentNameSet) {
                        refreshFolderBadgeCount(folder);
                    }
                    notifyItems.addAll(componentNameSet);
                }

                if (notifyItems.size() > 0)
                    notifyBadgeListeners(containerType, notifyItems);
            }
            // Cleared only after every type has been visited, so each type's pending folders are
            // posted once per call.
            this.changedFolders.clear();
        }
    }

    /**
     * Copies the listener list, so a listener added later is not called for this round. Each
     * listener gets its own main-thread post, and all of them receive the same items list.
     */
    public final void notifyBadgeListeners(ContainerType containerType, final List<BadgeItem> items) {
        List<BadgeListener> listeners = badgeListeners.get(containerType);
        if (listeners != null) {
            final List<BadgeListener> subList = new ArrayList<InfoBadgeViewModelController.BadgeListener>(listeners);

            for (final BadgeListener l : subList)
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onBadgesUpdated(items);
                    }
                });
        }
    }

    /**
     * Removing the queued notifyRunnable before posting it means back-to-back calls lead to a
     * single onChanged.
     */
    public final void notifyChanged() {
        mainHandler.removeCallbacks(notifyRunnable);
        mainHandler.post(notifyRunnable);
    }
}
