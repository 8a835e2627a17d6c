/*
 * Replaces an item on the workspace with a copy of the item picked in the add/edit dialog. The
 * copy keeps the old item's cell, order, custom icons, label visibility and scale mode, and
 * shortcut and folder settings are carried across between the two kinds. When a shortcut is
 * swapped for one in another package, usage stats and change counts are updated, and an app
 * preference dialog may be shown. The old item is then untracked for badges, detached and deleted,
 * and the copy is saved at the old position and registered. Finally the view is retagged and
 * refreshed, the completion callback runs and an event is logged.
 */
package com.quabevik.aqua.launcher.app.view.itemedit.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.appkind.AppKindCache;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.IconLabelView;

import app.quatalio.AppPreferenceSettingDialog;
import app.cache.DialogUtils;
import app.infobadge.ContainerBadgeTracker;
import app.quasalio.UltTracker;

import java.util.Iterator;
import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;

/**
 * Handed to AddEditDialog as its ItemCallback; the four fields only record what to replace and
 * where, and all the work happens in onItemChosen.
 */
public final class ItemReplacer implements AddEditDialog.ItemCallback {
    /**
     * The item being replaced; it is detached from its parent and deleted from the item table once
     * a choice is made.
     */
    public final AbsItem item;
    public final WorkspaceView workspace;
    /**
     * View showing the replaced item; its tag is switched to the new item, and it is refreshed
     * only when it is an IconLabelView.
     */
    public final View itemView;
    /**
     * May be null; when present it is invoked after the view refresh and before the event is
     * logged.
     */
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onComplete;

    public ItemReplacer(AbsItem absItem, WorkspaceView workspaceView, View view, kotlin.jvm.functions.Function0<kotlin.Unit> onComplete) {
        this.item = absItem;
        this.workspace = workspaceView;
        this.itemView = view;
        this.onComplete = onComplete;
    }

    /**
     * A null selection does nothing at all. Both the copy and the original are cast to CellItem,
     * so each must be one.
     */
    @Override
    public void onItemChosen(AbsItem selected) {
        final AbsItem original = item;
        final FrameLayout ws = workspace;
        final View itemView = this.itemView;
        final kotlin.jvm.functions.Function0<kotlin.Unit> onComplete = this.onComplete;
        if (selected != null) {
            AbsItem newChild = selected.newCopy();

            // Copy the cell and order from old item
            newChild.setOrder(original.getOrder());
            ((CellItem) newChild).setCellRect(((CellItem) original).getCellRect());

            // The copy's children are cleared and rebuilt from the selected folder. Under an
            // AllApps root, each ApplicationItem child is wrapped in a new ShortcutItem; otherwise
            // each ShortcutItem child is copied. Children of other types are dropped in both
            // branches.
            if (newChild instanceof Folder) {
                Folder folderNewChild = (Folder) newChild;
                Folder selectedFolder = (Folder) selected;
                // Rebuild the children from the selected folder
                folderNewChild.removeAllChildren();
                if (selectedFolder.getRoot() instanceof AllApps) {
                    Iterator<ApplicationItem> it = selectedFolder.children(ApplicationItem.class).iterator();
                    while (it.hasNext()) {
                        folderNewChild.addChild(new ShortcutItem(it.next()));
                    }
                } else {
                    Iterator<ShortcutItem> it2 = selectedFolder.children(ShortcutItem.class).iterator();
                    while (it2.hasNext()) {
                        folderNewChild.addChild(it2.next().newCopy());
                    }
                }
            }

            // Appearance is read only from a shortcut or folder original. For any other original
            // the values stay null or false, so the copy gets a hidden label and a null scale
            // mode.
            boolean isOriginalItemShortcut = original instanceof ShortcutItem;
            Icon bgIcon = null, bgAnimatedIcon = null;
            String scaleMode = null;
            boolean showLabel = false;
            if (isOriginalItemShortcut) {
                ShortcutItem shortcutItem = (ShortcutItem) original;

                // A custom icon is taken only when one is set, so a null here skips the setter
                // below and the copy keeps its own icon.
                bgIcon = shortcutItem.hasCustomIcon() ? shortcutItem.getCustomIcon() : null;
                bgAnimatedIcon = shortcutItem.hasCustomAnimatedIcon() ? shortcutItem.getCustomAnimatedIcon() : null;
                showLabel = shortcutItem.isLabelShown();
                scaleMode = shortcutItem.getScaleMode();
            } else if (original instanceof Folder) {
                Folder folderItem = (Folder) original;

                bgIcon = folderItem.hasCustomIcon() ? folderItem.getBgIcon() : null;
                bgAnimatedIcon = folderItem.hasCustomAnimatedIcon() ? folderItem.getBgAnimatedIcon() : null;
                showLabel = folderItem.isLabelShown();
                scaleMode = folderItem.getScaleMode();
            }

            boolean isNewChildIsShortcut = newChild instanceof ShortcutItem;
            boolean isNewChildIsFolder = newChild instanceof Folder;
            // Values move across kinds, so a shortcut's custom icon becomes a folder's background
            // icon and the reverse.
            if (isNewChildIsShortcut) {
                ShortcutItem newChildShortcut = (ShortcutItem) newChild;
                if (bgIcon != null) newChildShortcut.setCustomIcon(bgIcon);
                if (bgAnimatedIcon != null) newChildShortcut.setCustomAnimatedIcon(bgAnimatedIcon);
                newChildShortcut.setLabelShown(showLabel);
                newChildShortcut.setScaleMode(scaleMode);
            } else if (isNewChildIsFolder) {
                Folder newChildFolder = (Folder) newChild;
                if (bgIcon != null) newChildFolder.setBgIcon(bgIcon);
                if (bgAnimatedIcon != null) newChildFolder.setBgAnimatedIcon(bgAnimatedIcon);
                newChildFolder.setLabelShown(showLabel);
                newChildFolder.setScaleMode(scaleMode);
            }

            // change packagedata count.
            if(isOriginalItemShortcut && isNewChildIsShortcut) {
                // Runs only when a shortcut replaces a shortcut, both component names are non-null
                // and the package names differ. For example, com.a/.Main to com.b/.Main enters
                // this block, but com.a/.Main to com.a/.Other does not.
                ShortcutItem itemShortcut = (ShortcutItem) original;
                ComponentName fromCn = itemShortcut.getComponentName();
                ShortcutItem newShortcut = (ShortcutItem) newChild;
                ComponentName toCn = newShortcut.getComponentName();
                if(fromCn != null && toCn != null) {
                    String fromPkgName = fromCn.getPackageName();
                    String toPkgName = toCn.getPackageName();

                    // check package is changed
                    if(!Objects.equals(fromPkgName,toPkgName)) {
                        LauncherApplication instance = LauncherApplication.HomeSettingsHelper.requireInstance();
                        instance.getAppUsingStatsHelper().changePackage(fromPkgName, toPkgName);

                        LauncherApplication.HomeSettingsHelper.requireInstance().getAppChangeCountDao().addOrIncrement(fromCn, toCn);
                        // The original's app kind comes from its application data when it is an
                        // application; otherwise it comes from AppKindCache, and becomes an empty
                        // string when no cache exists.
                        String orgAppKind = null;
                        if (itemShortcut.isApplication()) {
                            orgAppKind = itemShortcut.getApplicationData().getAppKind();
                        } else {
                            AppKindCache appKindCache = LauncherApplication.getInstance2().getAppKindCache();
                            orgAppKind = appKindCache == null ? "" : appKindCache.getAppKind2(itemShortcut.getComponentName());
                        }
                        Context context = ws.getContext();

                        // set app preference
                        if (!newShortcut.isFake()) {
                            ComponentName orgCN = itemShortcut.getComponentName();
                            ComponentName newCN = newShortcut.getComponentName();

                            boolean bshowAppPreference = false;
                            // No dialog when either name or the kind is null, when the prefs DAO
                            // holds no entry for the kind, or when the stored component already
                            // equals the new one. Otherwise it is shown if no component is stored
                            // for the kind, or if this pair's change count is at least 3. The
                            // count is read after addOrIncrement has run for this pair.
                            if (orgCN == null || newCN == null || orgAppKind == null 
                                    || LauncherApplication.getInstance2().getObvaTorPrefsDao().hasContainsAppkind(orgAppKind) == false 
                                    || newCN.equals(LauncherApplication.getInstance2().getObvaTorPrefsDao().getComponentName(orgAppKind))) {
                                bshowAppPreference = false;
                            } else {
                                bshowAppPreference |= LauncherApplication.getInstance2().getObvaTorPrefsDao().getComponentName(orgAppKind) == null;
                                bshowAppPreference |= LauncherApplication.getInstance2().getAppChangeCountDao().getCountByComponentNames(orgCN, newCN) >= 3;
                            }

                            if (bshowAppPreference) {
                                AppPreferenceSettingDialog dialog = new AppPreferenceSettingDialog(context, itemShortcut, newShortcut, orgAppKind);
                                dialog.setOnDismissListener(null);
                                DialogUtils.showDialog(dialog);
                            }
                        }
                    }
                }
            }

            // The same registry receives the new item at the end, after the item table has been
            // updated.
            ContainerBadgeTracker containerBadgeRegistry = LauncherApplication.HomeSettingsHelper.requireInstance().containerBadgeRegistry;
            // The old item is untracked before it is deleted. For a folder each child is
            // untracked; a refresh is scheduled only if at least one child was actually tracked.
            if (original instanceof Folder) {
                // The container type comes from the folder itself and is applied to each child;
                // the folder entry itself is not passed to removeItem.
                ContainerType containerType = ContainerType.getItemContainerType(original);
                for (AbsItem child : ((Folder) original).children()) {
                    containerBadgeRegistry.removeItem(containerType, child);
                }
            } else {
                containerBadgeRegistry.removeItem(ContainerType.getItemContainerType(original), original);
            }

            if (isNewChildIsShortcut) {
                ShortcutItem newChildShortcut = (ShortcutItem) newChild;
                FakeItemData fakeItemData = newChildShortcut.getFakeData();

                // A fake shortcut's package is registered and stored with the shortcut's title as
                // its label. getFakeData must be non-null for any fake item.
                if (newChildShortcut.isFake()) {
                    String packageName = fakeItemData.getAppComponentName().getPackageName();
                    LauncherApplication.HomeSettingsHelper.requireInstance().registerFakePackage(packageName);

                    FakePackageData fakePackageData = new FakePackageData();
                    fakePackageData.setPackageName(packageName);
                    fakePackageData.setLabel(newChildShortcut.getTitle());
                    LauncherApplication.HomeSettingsHelper.requireInstance().getFakePackageDataDao().add(fakePackageData);
                }

            }

            // The parent and order are captured before removeChild, since the original is detached
            // right after.
            ItemContainer parent = original.getParent();
            int childOrder = original.getOrder();

            ItemDao itemsTable = LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao();
            if (parent != null) {
                parent.removeChild(original);
            }
            // The original is deleted from the table even when it has no parent.
            itemsTable.delete(original);

            // Reset before addChildAt and save, so the copy does not carry the selected item's
            // identifiers.
            newChild.setId(-1);
            newChild.setContainerId(-1);
            if (parent != null) {
                // The index is clamped to the parent's current child count. For example, order 7
                // in a parent with 5 remaining children gives index 5, which appends the copy.
                parent.addChildAt(newChild, Math.min(childOrder, parent.getChildCount()));
            }
            itemsTable.save(newChild);

            // Each child is saved after the folder, so the folder row is written first.
            if (isNewChildIsFolder) {
                Folder folder = (Folder) newChild;
                for (int i = 0, count = folder.getChildCount(); i < count; i++) {
                    itemsTable.save(folder.getChildAt(i));
                }
            }

            boolean removeFakeableParent;
            // True when any of the application data, custom icon, original icon, custom intent or
            // original intent differ. Intents match if they are the same object or filterEquals
            // holds. If only one side is null, filterEquals with null is false, so the flag is
            // set.
            if (isOriginalItemShortcut && isNewChildIsShortcut) {
                ShortcutItem originalShortcut = (ShortcutItem) original;
                ShortcutItem newChildShortcut = (ShortcutItem) newChild;
                Intent originalCustomIntent = originalShortcut.getCustomIntent();
                Intent newCustomIntent = newChildShortcut.getCustomIntent();
                Intent originalOriginalIntent = originalShortcut.getOriginalIntent();
                Intent newOriginalIntent = newChildShortcut.getOriginalIntent();
                removeFakeableParent =
                        !(Objects.equals(originalShortcut.getApplicationData(), newChildShortcut.getApplicationData()) &&
                                Objects.equals(originalShortcut.getCustomIcon(), newChildShortcut.getCustomIcon()) &&
                                Objects.equals(newChildShortcut.getOriginalIcon(), originalShortcut.getOriginalIcon()) &&
                                (originalCustomIntent == newCustomIntent
                                        || (originalCustomIntent != null ? originalCustomIntent.filterEquals(newCustomIntent)
                                        : newCustomIntent.filterEquals(originalCustomIntent))) &&
                                (originalOriginalIntent == newOriginalIntent
                                        || (originalOriginalIntent != null ? originalOriginalIntent.filterEquals(newOriginalIntent)
                                        : newOriginalIntent.filterEquals(originalOriginalIntent))));
            } else {
                // Outside the shortcut-to-shortcut case, the flag is set only when a shortcut is
                // replaced by a folder.
                removeFakeableParent = isOriginalItemShortcut && isNewChildIsFolder;
            }

            // Only the parentFenrevioId column is written, with 0.
            if (removeFakeableParent && (newChild instanceof FakeableItem)) {
                ((FakeableItem) newChild).setParentFenrevioId(0L);
                // Needed because the full save above ran before the field was zeroed.
                LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao().save(newChild, "parentFenrevioId");
            }
            // The badge count starts from 0 on the new item.
            if (newChild instanceof BadgeItem) {
                ((BadgeItem) newChild).setBadgeCount(0);
            }
            // A folder registers its children, not itself, and a refresh is scheduled only in the
            // non-folder branch.
            if (isNewChildIsFolder) {
                containerBadgeRegistry.addItems(ContainerType.getItemContainerType(newChild), ((Folder) newChild).children());
            } else {
                containerBadgeRegistry.addItem(ContainerType.getItemContainerType(newChild), newChild);
                containerBadgeRegistry.scheduleRefresh();
            }
            // The tag is updated before refreshIcon, so the refresh works from the new item.
            itemView.setTag(newChild);

            if (itemView instanceof IconLabelView) {
                WorkspaceView.refreshIcon(ws.getContext(), (IconLabelView) itemView);
            }
            if (onComplete != null) {
                onComplete.invoke();
            }
            Context context3 = ws.getContext();
            // The logged value follows the selected item: folder, then application or other
            // shortcut, and an empty string for anything else.
            String slkValue = selected instanceof Folder ? UltConst.Slk.FOLDER.getValue()
                    : selected instanceof ShortcutItem
                            ? ((ShortcutItem) selected).isApplication() ? UltConst.Slk.APP.getValue() : UltConst.Slk.SHORTCUT.getValue() : "";
            UltTracker.logEvent(context3, UltConst.PageType.HOMESCREEN, UltConst.EventName.APP_CHG_TO_HOMESCREEN, UltConst.Key.APP_CHG.getValue(), slkValue);
        }
    }
}
