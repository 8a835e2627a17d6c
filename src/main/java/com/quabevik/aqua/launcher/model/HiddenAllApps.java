/*
 * Container with the fixed id -102 that holds hidden application items and keeps a two-level index
 * of them by package name and component name. notifyDescendantAdded and notifyDescendantRemoved
 * keep the index in step with the subtree, calling super first. The package and component lookups
 * read only the index under the object lock, while getAllHiddenItems walks the tree instead. The
 * id cannot be changed after construction, and newCopy is not supported.
 */
package com.quabevik.aqua.launcher.model;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiddenAllApps extends AbsItemContainer {
    public static final long ID = -102;

    /**
     * Maps package name to a map from component name to item. Inner maps are removed once emptied,
     * so hasPackageName is true only while a package has at least one indexed component.
     */
    private Map<String, Map<ComponentName, ApplicationItem>> allHiddenApplications;

    public HiddenAllApps () {
        super();
        // Calls the parent's setter directly because this class's setId override throws.
        super.setId(ID);

        allHiddenApplications = new HashMap<String, Map<ComponentName, ApplicationItem>>();
    }

    private void addApplicationItemOnMap(ApplicationItem applicationItem) {
        // Any exception, such as a null component name, is swallowed, so that item is simply not
        // indexed. A second item with the same component name replaces the first entry.
        try {
            String packageName = applicationItem.getComponentName().getPackageName();

            Map<ComponentName, ApplicationItem> componentNameMap = allHiddenApplications.get(packageName);
            if (componentNameMap == null) {
                componentNameMap = new HashMap<ComponentName, ApplicationItem>();
                allHiddenApplications.put(packageName, componentNameMap);
            }

            componentNameMap.put(applicationItem.getComponentName(), applicationItem);
        } catch (Exception e) {
            // ignored
        }
    }

    private synchronized void addToHiddenAllAppsList(AbsItem item) {
        if (item instanceof ApplicationItem) {
            addApplicationItemOnMap((ApplicationItem)item);
        }
    }

    private static void addApplicationItemToList(List<ApplicationItem> applicationItems, ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        if (absItem instanceof ApplicationItem) {
            applicationItems.add((ApplicationItem) absItem);
        }
    }

    private void removeApplicationItemOnMap(ApplicationItem applicationItem) {
        try {
            // Example: removing the only indexed component of package p removes p's inner map,
            // after which hasPackageName(p) returns false. Failures here are swallowed like those
            // in the add path.
            String packageName = applicationItem.getComponentName().getPackageName();
            Map<ComponentName, ApplicationItem> componentNameMap = allHiddenApplications.get(packageName);
            if (componentNameMap != null) {
                componentNameMap.remove(applicationItem.getComponentName());
                if (componentNameMap.isEmpty()) {
                    allHiddenApplications.remove(packageName);
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    private synchronized void removeFromHiddenAllAppsList(AbsItem item) {
        if (item instanceof ApplicationItem) {
            removeApplicationItemOnMap((ApplicationItem)item);
        }
    }

    public List<ApplicationItem> getAllHiddenItems() {
        List<ApplicationItem> allHiddenItems = new ArrayList<ApplicationItem>();
        // Reads the tree rather than the index, so the list holds every ApplicationItem under this
        // container in traversal order. This method is not synchronized.
        ModelTreeUtil.traverse(this, (traverseContext, absItem) -> collectApplicationItem(allHiddenItems, traverseContext, absItem));
        return allHiddenItems;
    }

    public synchronized List<ComponentName> getComponentNameList(String packageName) {
        // Returns a new list of the keys, which is empty for an unknown package, so callers cannot
        // change the index through it.
        List<ComponentName> componentNameList = new ArrayList<ComponentName>();
        Map<ComponentName, ApplicationItem> componentNameMap = allHiddenApplications.get(packageName);
        if (componentNameMap != null) {
            componentNameList.addAll(componentNameMap.keySet());
        }
        return componentNameList;
    }

    public synchronized boolean hasComponentName(ComponentName componentName) {
        boolean hasComponentName = false;
        // A null component name, or any other failure, gives false rather than an exception.
        try {
            String packageName = componentName.getPackageName();
            Map<ComponentName, ApplicationItem> componentNameMap = allHiddenApplications.get(packageName);
            if (componentNameMap != null) {
                hasComponentName = componentNameMap.containsKey(componentName);
            }
        } catch (Exception e) {
            // ignored
        }
        return hasComponentName;
    }

    public synchronized boolean hasPackageName(String packageName) {
        return allHiddenApplications.containsKey(packageName);
    }

    @Override
    public AbsItem newCopy() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void notifyDescendantAdded(AbsItem descendant) {
        super.notifyDescendantAdded(descendant);
        addToHiddenAllAppsList(descendant);
    }

    @Override
    public void notifyDescendantRemoved(AbsItem child) {
        super.notifyDescendantRemoved(child);
        removeFromHiddenAllAppsList(child);
    }

    /**
     * Throws on every call, which keeps the id fixed at ID.
     */
    @Override
    public void setId(long id) {
        throw new IllegalAccessError();
    }

    public synchronized void updateComponentName(ComponentName oldComponentName, ComponentName newComponentName) {
        // Moves the existing item to the new key inside the old name's package map, even when the
        // new name is in another package. The item object itself is not changed here, and nothing
        // happens if the old name is not indexed.
        String packageName = oldComponentName.getPackageName();
        Map<ComponentName, ApplicationItem> componentNameMap = allHiddenApplications.get(packageName);
        if (componentNameMap != null && componentNameMap.containsKey(oldComponentName)) {
            ApplicationItem applicationItem = componentNameMap.get(oldComponentName);
            componentNameMap.remove(oldComponentName);
            componentNameMap.put(newComponentName, applicationItem);
        }
    }

    /**
     * Has the shape of a traversal callback so it can be used as the lambda body in
     * getAllHiddenItems. The traverse context is passed through but not used.
     */
    public static void collectApplicationItem(List<ApplicationItem> applicationItems, ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        addApplicationItemToList(applicationItems, traverseContext, absItem);
    }
}
