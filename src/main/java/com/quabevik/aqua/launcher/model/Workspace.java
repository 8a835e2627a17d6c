/*
 * Acts as the root container of the launcher tree, with the fixed id -99 and at most a desktop and
 * a dock as children. The public add and remove child methods and setId all throw
 * IllegalAccessError, so children change only through setDesktop and setDock, which call the
 * superclass versions. The MatchableItemsProvider methods walk the whole tree with ModelTreeUtil
 * and the WORKSPACE collector listeners. Those listeners call the static collect methods below,
 * which turn app and fake shortcuts into ranked entries or marshalled component names.
 */
package com.quabevik.aqua.launcher.model;

import android.content.ComponentName;

import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import app.cache.FakeAppUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.matching.ComponentMatchable;
import app.matching.MatchableItemsProvider;
import app.matching.RankedComponent;

public class Workspace extends AbsItemContainer implements MatchableItemsProvider {
    
    public static final long ID = -99l;
    
    private Desktop desktop;
    private Dock dock;
    
    public Workspace() {
        this(null, null);
    }
    
    public Workspace(Desktop desktop, Dock dock) {
        // super.setId is required because this class's own setId throws.
        super.setId(ID);
        setDesktop(desktop);
        setDock(dock);
    }

    @Override
    public void addChild(AbsItem child) {
        throw new IllegalAccessError();
    }
    
    @Override
    public void addChildAt(AbsItem child, int pos) {
        throw new IllegalAccessError();
    }

    @Override
    public void removeAllChildren() {
        throw new IllegalAccessError();
    }
    
    @Override
    public void removeChild(AbsItem child) {
        throw new IllegalAccessError();
    }

    @Override
    public void removeChildAt(int pos) {
        throw new IllegalAccessError();
    }
    
    public Desktop getDesktop() {
        return desktop;
    }
    
    public Dock getDock() {
        return dock;
    }
    
    /**
     * Swaps the desktop child: the old one is removed before the new one is added, and passing
     * null just removes it.
     */
    public void setDesktop(Desktop layer) {
        if (this.desktop != null) {
            super.removeChild(this.desktop);
        }
        
        this.desktop = layer;
        
        if (this.desktop != null) {
            super.addChild(this.desktop);
        }
    }    

    public void setDock(Dock dockLayer) {
        if (this.dock != null) {
            super.removeChild(this.dock);
        }
        
        this.dock = dockLayer;

        if (this.dock != null) {
            super.addChild(this.dock);
        }
    }

    @Override
    public void setId(long id) {
        throw new IllegalAccessError();
    }
    
    /**
     * Throws NullPointerException if the desktop or the dock is null.
     */
    @Override
    public Workspace newCopy() {
        return new Workspace(this.desktop.newCopy(), this.dock.newCopy());
    }

    public Collection<ComponentMatchable> getAllMatchableItems() {
        List<ComponentMatchable> items = new ArrayList<ComponentMatchable>();
        ModelTreeUtil.traverse(this, new ItemCollectorListener(items, ItemCollectorListener.WORKSPACE));
        return items;
    }

    @Override
    public Collection<String> getAllMatchableItemsComponentNames() {
        List<String> componentNames = new ArrayList<String>();
        ModelTreeUtil.traverse(this, new ComponentNameCollectorListener(componentNames, ComponentNameCollectorListener.WORKSPACE));
        return componentNames;
    }

    private static final ComponentName YahooJPBrowserName = new ComponentName("jp.co.weltalin.android.ybrowser",
            "jp.co.weltalin.android.ybrowser.YBrowserBrowserActivity");
    /**
     * A shortcut inside a folder gets base rank 0, and any other parent gets 0x0100. A dock parent
     * adds 0x0020, and a fake app adds 0x0040. The weight is the order of the panel holding the
     * item, or 0 otherwise. For example, a fake app in the dock ranks 0x0100 + 0x0020 + 0x0040 =
     * 0x0160 with weight 0.
     */
    public static void collectMatchableItem(List<ComponentMatchable> items, ModelTreeUtil.TraverseContext traverseContext, AbsItem item) {
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;

            ItemContainer parent = shortcutItem.getParent();

            int defaultRank = 0;
            int rankWeight = 0;
            if (parent instanceof Folder) {
                ItemContainer folderParent = ((Folder) parent).getParent();
                rankWeight = 0;
                if (folderParent instanceof Panel) {
                    rankWeight = ((Panel) folderParent).getOrder();
                }
                defaultRank = 0;
            }
            else {
                rankWeight = 0;
                if (parent instanceof Panel) {
                    rankWeight = ((Panel) parent).getOrder();
                }
                defaultRank = 0x0100;
            }
            if (parent instanceof Dock) {
                defaultRank += 0x0020;
            }

            RankedComponent matchable = null;
            if (shortcutItem.isApplication()) {
                String componentName = ComponentNameMapper.marshall(shortcutItem.getApplicationData().getComponentName());
                matchable = new RankedComponent(componentName, defaultRank, rankWeight);
            }
            else if (FakeAppUtil.isFakeItem(shortcutItem)) {
                defaultRank += 0x0040;
                String componentName = null;
                ComponentName c = shortcutItem.getFakeData().getAppComponentName();
                if (c != null) {
                    componentName = ComponentNameMapper.marshall(c);
                }
                // A fake with no component is still added, with a null name.
                matchable = new RankedComponent(componentName, defaultRank, rankWeight);
            }
            else {
                return;
            }

            // Drops an entry whose marshalled name equals the string form of the excluded browser
            // component. matchable is non-null here because the other branches return.
            if (!YahooJPBrowserName.toString().equals(matchable.componentName)) {
                items.add(matchable);
            }
        }
    }

    /**
     * Unlike collectMatchableItem, this method skips null names, and its exclusion compares
     * ComponentName objects rather than strings.
     */
    public static void collectMatchableComponentName(List<String> componentNames, ModelTreeUtil.TraverseContext traverseContext,
                                                     AbsItem item) {
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            String componentName = null;
            ComponentName c = null;
            if (shortcutItem.isApplication()) {
                c = shortcutItem.getApplicationData().getComponentName();
                if (c != null) {
                    componentName = ComponentNameMapper.marshall(c);
                }
            }
            else if (FakeAppUtil.isFakeItem(shortcutItem)) {
                c = shortcutItem.getFakeData().getAppComponentName();
                if (c != null) {
                    componentName = ComponentNameMapper.marshall(c);
                }

            } else {
                return;
            }

            if (!YahooJPBrowserName.equals(c) && componentName != null) {
                componentNames.add(componentName);
            }
        }
    }
}
