/*
 * Rebuilds launcher model items from an XItem tree, one node per traversal visit, and keeps only
 * containers and cell items. Shortcuts are resolved from fake data to real application data, and
 * their custom icons are dropped. Folders get the default background, and labels are forced on
 * when the global flag is set. Each kept item is stored in the shared mapper map under its XItem
 * and added to its parent's model item, so parents must be visited first.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.LinkedHashMap;
import java.util.Objects;

import app.cache.FakeAppUtil;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.ItemConverter;
import app.fenrevio.resource.ImageLoader;
import com.quabevik.aqua.homepackbuzz.client.legacy.XItemTreeUtils;

public final class FenrevioItemMapper implements XItemTreeUtils.OnTraverseListener {

    public final ItemConverter itemMappers;

    public final ImageLoader xFenrevioContext;

    public final com.quabevik.aqua.launcher.app.shrunk.e_2 builtins;

    public final Context context;

    public final ApplicationDataCache applicationDataCache;

    public final Boolean globalLabelOn;

    /**
     * Maps each kept XItem to its AbsItem; parent lookups go through this map, so the children of
     * a skipped XItem are left unattached.
     */
    public final LinkedHashMap mapper;

    public FenrevioItemMapper(ItemConverter itemMappers, ImageLoader xFenrevioContext,
            com.quabevik.aqua.launcher.app.shrunk.e_2 builtins, Context context,
            ApplicationDataCache applicationDataCache, Boolean globalLabelOn, LinkedHashMap mapper) {
        this.itemMappers = itemMappers;
        this.xFenrevioContext = xFenrevioContext;
        this.builtins = builtins;
        this.context = context;
        this.applicationDataCache = applicationDataCache;
        this.globalLabelOn = globalLabelOn;
        this.mapper = mapper;
    }

    @Override
    public final void onTravel(XItemTreeUtils.TraverseContext itemVisitorContext, XItem xItem) {
        AbsItem absItem = itemMappers.toAbsItem(xItem, xFenrevioContext);
        // only containers and cell (home-grid) items are mapped
        if (absItem == null || !(absItem instanceof ItemContainer || absItem instanceof CellItem)) {
            return;
        }
        if (absItem instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) absItem;
            ComponentName appComponentName = shortcutItem.getFakeData().getAppComponentName();
            // Without a component name there is nothing to resolve, so the fake data is dropped
            // and the shortcut is kept as converted.
            if (appComponentName == null) {
                shortcutItem.setFakeData(null);
            } else {
                ApplicationData applicationData = FakeAppUtil.getApplicationData(context, shortcutItem, applicationDataCache, true);
                // a fake shortcut whose application can't be resolved is skipped
                if (applicationData == null) {
                    return;
                }
                Intent originalIntent = shortcutItem.getOriginalIntent();
                if (originalIntent != null) {
                    ComponentName component = originalIntent.getComponent();
                    // An original intent aimed at a package other than the resolved application's
                    // is cleared; for example, an intent for package B on an application of
                    // package A is removed. An intent with no component is kept.
                    if (component != null
                            && !Objects.equals(applicationData.getComponentName().getPackageName(), component.getPackageName())) {
                        shortcutItem.setOriginalIntent(null);
                    }
                }
                shortcutItem.setApplicationData(applicationData);
                shortcutItem.setFakeData(null);
            }
            // Every kept shortcut loses its custom icon, whether it came from fake data or not.
            shortcutItem.setCustomIcon(null);
            // When the flag is false, the label setting from the conversion is left alone; when it
            // is true, the label is set to shown.
            if (globalLabelOn.booleanValue()) {
                shortcutItem.setLabelShown(globalLabelOn);
            }
        } else if (absItem instanceof Folder) {
            Folder folder = (Folder) absItem;
            // The converted folder background is always replaced by the default one.
            folder.setBgIcon(IconUtils.defaultFolderBgIcon());
            if (globalLabelOn.booleanValue()) {
                folder.setLabelShown(globalLabelOn);
            }
        }
        mapper.put(xItem, absItem);
        AbsItem parent = (AbsItem) mapper.get(xItem.getParent());
        // Only a parent that is an ItemContainer receives the child. When the parent was not
        // stored, the lookup gives null and nothing is added, though the child itself stays in
        // mapper.
        if (parent instanceof ItemContainer) {
            ((ItemContainer) parent).addChild(absItem);
        }
    }
}
