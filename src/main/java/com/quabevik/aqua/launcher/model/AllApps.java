/*
 * Root container for the launcher's app items. Beside the tree it keeps a two-level index from
 * package name to component name to ApplicationItem. When a descendant is added or removed, the
 * tree notice runs first, and then the index is updated by walking that descendant and any
 * containers inside it. Lookups by component or package read only the index, under this object's
 * lock. The getAll and getFolders helpers walk the tree with ModelTreeUtil.traverse instead. The
 * root's id is fixed and it cannot be copied.
 */
package com.quabevik.aqua.launcher.model;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllApps extends AbsItemContainer {
    public static final String TAG = "AllApps";
    /**
     * The outer key is the package name. An inner map is dropped once its last entry goes, so an
     * outer key means at least one indexed item exists for that package.
     */
    private Map<String, Map<ComponentName, ApplicationItem>> allApplications;
    public static final long ID = -101l;

    public static void collectFolders(List<Folder> holder, ModelTreeUtil.TraverseContext traverseContext, AbsItem item) {
        if(item instanceof Folder) {
            holder.add((Folder)item);
        }
    }

    public static void collectPanelChildren(List<AbsItem> holder, ModelTreeUtil.TraverseContext traverseContext, AbsItem item) {
        // Reads as (app item not inside a Folder) or Folder, so apps inside folders are left out
        // while the folders themselves are kept.
        if(item instanceof ApplicationItem && !(item.getParent() instanceof Folder) || item instanceof Folder) {
            holder.add(item);
        }
    }

    public static void collectApplicationItems(List<ApplicationItem> holder, ModelTreeUtil.TraverseContext traverseContext, AbsItem item) {
        if(item instanceof ApplicationItem) {
            holder.add((ApplicationItem)item);
        }
    }

    public AllApps() {
        super();
        // own setId() is blocked, so the fixed id goes through the parent
        super.setId(ID);
        this.allApplications = new HashMap<String, Map<ComponentName, ApplicationItem>>();
    }

    private void addApplicationItemOnMap(ApplicationItem applicationItem) {
        // Any exception, such as one from a null component name, is swallowed, and the item then
        // just stays out of the index.
        try {
            String prefix = applicationItem.getComponentName().getPackageName();
            Map<ComponentName, ApplicationItem> suffixMap = allApplications.get(prefix);
            if(null == suffixMap) {
                suffixMap = new HashMap<ComponentName, ApplicationItem>();
                allApplications.put(prefix, suffixMap);
            }
            suffixMap.put(applicationItem.getComponentName(), applicationItem);
        } catch (Exception e) {
        }
    }

    private void removeApplicationItemOnMap(ApplicationItem applicationItem) {
        try {
            String prefix = applicationItem.getComponentName().getPackageName();
            Map<ComponentName, ApplicationItem> suffixMap = allApplications.get(prefix);
            if (null != suffixMap) {
                suffixMap.remove(applicationItem.getComponentName());
                if(suffixMap.isEmpty()) {
                    this.allApplications.remove(prefix);
                }
            }
        } catch (Exception e) {
        }
    }

    private synchronized void addToAllAppsList(AbsItem item) {
        if (item instanceof AbsItemContainer) {
            AbsItemContainer absItemContainer = (AbsItemContainer) item;
            int childCount = absItemContainer.getChildCount();
            // Containers are walked to every depth, so adding a folder indexes each app inside it.
            for (int idx = 0; idx < childCount; idx++) {
                addToAllAppsList(absItemContainer.getChildAt(idx));
            }
        } else if (item instanceof ApplicationItem) {
            addApplicationItemOnMap((ApplicationItem) item);
        }
    }

    private synchronized void removeFromAllAppsList(AbsItem item) {
        if (item instanceof AbsItemContainer) {
            AbsItemContainer absItemContainer = (AbsItemContainer) item;
            int childCount = absItemContainer.getChildCount();
            // Removal walks containers the same way adding does, so removing a folder drops all of
            // its apps from the index.
            for (int idx = 0; idx < childCount; idx++) {
                removeFromAllAppsList(absItemContainer.getChildAt(idx));
            }
        } else if (item instanceof ApplicationItem) {
            removeApplicationItemOnMap((ApplicationItem) item);
        }
    }

    public List<ApplicationItem> getAllApplicationItems() {
        final List<ApplicationItem> holder = new ArrayList<ApplicationItem>();
        // Walks the tree, not the index, and takes no lock.
        ModelTreeUtil.traverse(this, (context, item) -> collectApplicationItems(holder, context, item));
        return holder;
    }

    public List<AbsItem> getAllPanelsChildren() {
        final List<AbsItem> holder = new ArrayList<AbsItem>();
        ModelTreeUtil.traverse(this, (context, item) -> collectPanelChildren(holder, context, item));
        return holder;
    }

    public synchronized ApplicationItem getApplicationItemByComponentName(ComponentName componentName) {
        // A null name throws here, while hasComponentName returns false for it.
        Map<ComponentName, ApplicationItem> suffixMap = this.allApplications.get(componentName.getPackageName());
        if(null != suffixMap) {
            return suffixMap.get(componentName);
        }
        return null;
    }

    /**
     * Returns a fresh list, which is empty for an unknown package, so callers may change it.
     */
    public synchronized List<ComponentName> getComponentNameList(String packageName) {
        List<ComponentName> result = new ArrayList<ComponentName>();
        Map<ComponentName, ApplicationItem> suffixMap = this.allApplications.get(packageName);
        if(null != suffixMap) {
            result.addAll(suffixMap.keySet());
        }
        return result;
    }

    public List<Folder> getFolders() {
        final List<Folder> holder = new ArrayList<Folder>();
        ModelTreeUtil.traverse(this, (context, item) -> collectFolders(holder, context, item));
        return holder;
    }

    public synchronized boolean hasComponentName(ComponentName componentName) {
        try {
            String prefix = componentName.getPackageName();
            Map<ComponentName, ApplicationItem> suffixMap = allApplications.get(prefix);
            // Any exception, such as one from a null name, gives false.
            return null != suffixMap && suffixMap.containsKey(componentName);
        } catch (Exception e){
            return false;
        }
    }

    public synchronized boolean hasPackageName(String packageName) {
        return this.allApplications.containsKey(packageName);
    }

    @Override
    public AbsItem newCopy() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void notifyDescendantAdded(AbsItem descendant) {
        super.notifyDescendantAdded(descendant);
        addToAllAppsList(descendant);
    }

    @Override
    public void notifyDescendantRemoved(AbsItem descendant) {
        super.notifyDescendantRemoved(descendant);
        removeFromAllAppsList(descendant);
    }

    @Override
    public void setId(long id) {
        // Throws on every call, so no caller can renumber the root.
        throw new IllegalAccessError();
    }

    public synchronized void updateComponentName(ComponentName oldComponentName, ComponentName newComponentName) {
        String prefix = oldComponentName.getPackageName();
        Map<ComponentName, ApplicationItem> suffixMap = allApplications.get(prefix);
        // Does nothing when the old name is not indexed. Otherwise the same item moves to the new
        // key inside the old name's package map.
        if(null != suffixMap && suffixMap.containsKey(oldComponentName)) {
            ApplicationItem applicationItem = suffixMap.get(oldComponentName);
            suffixMap.remove(oldComponentName);
            suffixMap.put(newComponentName, applicationItem);
        }
    }
}
