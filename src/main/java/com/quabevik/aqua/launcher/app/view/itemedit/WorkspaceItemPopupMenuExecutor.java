/*
 * Carries out the actions picked from a workspace item's popup menu: icon change, app info,
 * delete, copy and paste, icon scale mode, resize, edit mode and widget setup. Each action changes
 * the in-memory model tree by adding or removing children of an ItemContainer, saves the change
 * through ItemDao, and then updates the matching view in the desktop, the dock or the open folder
 * detail view. An icon change launches an icon-picker activity for a result. The working copy in
 * tempItem is shared by showIconSelectActivity, createIconChangingIntent and the result callback,
 * so tempItem must be set before the intent is built. A pasted copy goes into its folder, into the
 * dock, or onto a desktop panel. The panel search spreads outward from the current page, and a new
 * panel is created when no panel has room.
 */
package com.quabevik.aqua.launcher.app.view.itemedit;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quabevik.appwidget.AppWidgetConfigureActivity;
import com.quabevik.appwidget.WidgetUtil;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.WorkspaceModeHandler;
import com.quabevik.aqua.launcher.app.obvator.appkind.AppKindGetter;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceUtils;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.iconedit.service.RecommendedIconLoader;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.myicon.SelectedIcon;
import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.ResizingLayerView;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.FakePackageDataDao;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.util.BitmapUtils;
import com.quabevik.aqua.launcher.util.FolderUtils;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.common.art.ActivityResultCallback;
import com.quabevik.common.art.ActivityResultTemplate;
import com.quabevik.common.ui.BuzzToast;
import com.quabevik.common.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Implements the popup's menu listener. The desktop and dock views are read from the workspace
 * view once, in the constructor, so later calls act on those same view instances.
 */
public class WorkspaceItemPopupMenuExecutor implements WorkspaceItemPopup.OnMenuItemSelectedListener {
    /**
     * Decides how a new icon is applied to an item and whether a changed item loses its fenrevio
     * relation. Always a WorkspaceItemChangePolicyImpl, created in the constructor.
     */
    private final WorkspaceItemChangePolicy itemChangePolicy;

    private Context context;
    private WorkspaceView workspaceView;
    private FolderDetailView folderDetailView;
    private DesktopView desktopView;
    private DockView dockView;
    private WorkspaceItemPopup.IconScaleModePopup iconScalePopup;
    private LauncherAppWidgetHost appWidgetHost;
    private ActivityResultTemplate activityResultTemplate;
    private WorkspaceModeHandler workspaceModeHandler;
    /**
     * Working copy of the item whose icon is being changed. It is overwritten each time the icon
     * picker is opened, and the result callback replaces it with the item that carries the chosen
     * icon.
     */
    private AbsItem tempItem;
    private AllApps allApps;

    /**
     * workspaceView must already hold its desktop and dock views, because they are fetched here
     * and never looked up again.
     */
    public WorkspaceItemPopupMenuExecutor(Context context, ActivityResultTemplate activityResultTemplate,
            WorkspaceView workspaceView, FolderDetailView folderDetailView,
            WorkspaceItemPopup.IconScaleModePopup iconScalePopup, LauncherAppWidgetHost appWidgetHost, WorkspaceModeHandler workspaceModeHandler) {
        this.context = context;
        this.activityResultTemplate = activityResultTemplate;
        this.workspaceView = workspaceView;
        this.folderDetailView = folderDetailView;
        this.desktopView = workspaceView.getDesktopView();
        this.dockView = workspaceView.getDockView();
        this.iconScalePopup = iconScalePopup;
        this.appWidgetHost = appWidgetHost;
        this.itemChangePolicy = new WorkspaceItemChangePolicyImpl();
        this.workspaceModeHandler = workspaceModeHandler;
    }

    @Override
    public void onIconChangedSelected(View itemView, AbsItem item) {
        showIconSelectActivity(itemView, item);
    }

    @Override
    public void onAppInfoSelected(AbsItem item) {
        // Only shortcuts, through their application data's component, and widgets, through their
        // provider, yield a package name. Any other item, such as a folder, leaves this null and
        // nothing is shown.
        String pakcageName = null;
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem)item;
            pakcageName = shortcutItem.getApplicationData().getComponentName().getPackageName();
        } else if (item instanceof AppWidgetItem) {
            AppWidgetItem appWidgetItem = (AppWidgetItem)item;
            pakcageName = appWidgetItem.getProviderName().getPackageName();
        }
        if (pakcageName != null) {
            LauncherApplication.getInstance().manageApplicationInfo(pakcageName);            
        }
    }

    @Override
    public void onDeleteSelected(View itemView, AbsItem item) {
        // item이 삭제되기 전에 folderdetailview를 갱신할 것인지 여부를 미리 결정해 놓는다.
        final boolean isNeedToUpdateFolderDetailView = isNeedToUpdateFolderDetailView(item);

        LauncherApplication.getInstance().deleteItem(item, appWidgetHost);

        // When the open folder detail view shows the item's parent folder, refresh rebuilds its
        // grid. Otherwise the item's own view is detached from its parent view directly.
        if (isNeedToUpdateFolderDetailView){
            folderDetailView.refresh();
        } else {
            // A view that has already lost its parent is skipped, so this does not fail when the
            // view is no longer attached.
            ViewGroup viewParent = (ViewGroup) itemView.getParent();
            if (viewParent != null)
                viewParent.removeView(itemView);
        }
    }

    @Override
    public void onCopyNPasteSelected(View itemView, AbsItem originItem) {
        // parent is read from the original, because the copy made next is reset and placed on its
        // own.
        ItemContainer parent = originItem.getParent();
        final AbsItem clonedItem = originItem.newCopy();
        // Id, container id and order are reset to -1 so the copy carries none of the original's
        // identity, container or position. cloneIcons then gives it its own Icon objects where
        // copying succeeds.
        clonedItem.setId(-1);
        clonedItem.setContainerId(-1);
        clonedItem.setOrder(-1);
        cloneIcons(clonedItem);

        // Used only when a new desktop panel has to be created and saved.
        ItemDao dao = LauncherApplication.getInstance().getItemDao();

        if (parent instanceof Folder) {
            // A folder for which isOverFolderItem reports true ends the paste with no copy and no
            // message.
            if (FolderUtils.isOverFolderItem((Folder)parent, true)) {
                return;
            }

            parent.addChild(clonedItem);
            // The child count is taken right after the copy is added and is passed to updateLayout
            // once the scroll has ended.
            final int childCount = parent.getChildCount();
            saveClonedItemToDao(clonedItem);
            // The copy is animated only when the folder detail popup is showing this exact folder.
            // Otherwise it is just saved into the folder.
            if (isNeedToUpdateFolderDetailView(clonedItem)) {
                final AbsItem folderNewChild = clonedItem;
                folderDetailView.refreshWithAnimation(new FolderDetailView.RefreshAnimationListener() {
                    @Override
                    public void onAnimationCompleted() {
                        final FixedGridAdapterView gridView = folderDetailView.getGridView();
                        final PagedView pagedView = gridView.getPagedView();
                        final int curPage = pagedView.getCurrentPage();
                        // Number of items on one page of the folder grid. With 4 columns and 4
                        // rows this is 16.
                        int countItemsOnPage = gridView.getNumColumns() * gridView.getNumRows();
                        // The page that holds the new child is its order divided by the items per
                        // page. For example, order 17 with 16 per page gives page 1.
                        final int newChildPanelIndex = folderNewChild.getOrder() / countItemsOnPage;

                        boolean isOnCurPanel = newChildPanelIndex == curPage;
                        if (! isOnCurPanel) {
                            final int dealyDuration = 400;
                            // When the copy lies on another page, the folder pager scrolls there,
                            // and the listener below hides the new view and then pops it in when
                            // the scroll ends.
                            pagedView.smoothScrollToPage(newChildPanelIndex, 2500, PagedView.SnapDirection.Auto, dealyDuration);
                            pagedView.addOnPageChangeListener(new PagedView.OnPageSwitchListener() {
                                // Makes sure the new view is shrunk to zero scale only the first
                                // time it is found during the scroll, so it does not show at full
                                // size before its pop-in animation.
                                private boolean viewSearched = false;

                                @Override
                                public void onScrollStart(PagedView view) {
                                }

                                @Override
                                public void onScrollChanged(PagedView view, int paneIndex, int distance) {
                                    if (! viewSearched) {
                                        View newView = folderDetailView.findViewWithTag(folderNewChild);
                                        if (newView != null) {
                                            newView.setScaleX(0.0f);
                                            newView.setScaleY(0.0f);
                                            viewSearched = true;
                                        }
                                    }
                                }

                                @Override
                                public void onScrollEnd(PagedView view) {
                                    // The listener removes itself first, so it acts once for this
                                    // paste and does not fire on later page changes.
                                    pagedView.removeOnPageChangeListener(this);
                                    View newView = folderDetailView.findViewWithTag(folderNewChild);
                                    if (newView != null)
                                    {
                                        // The delay is 0 here because the scroll has already
                                        // finished.
                                        showCopiedItemWithAnimation(newView, folderNewChild, 0);
                                        folderDetailView.updateLayout(false, childCount, false);
                                    }
                                }

                                @Override
                                public void onPageCountChanged(PagedView paneViewgroup, int paneCount) {
                                }
                            });
                        }
                        else {
                            // The copy is already on the visible page, so it pops in at once
                            // without scrolling.
                            View newView = folderDetailView.findViewWithTag(folderNewChild);
                            if (newView != null)
                                showCopiedItemWithAnimation(newView, folderNewChild, 0);
                        }
                    }
                });
            }
        } else if (parent instanceof Dock && parent.getChildCount() < 5) {
            parent.addChild(clonedItem);
            // The new view is appended to the end of the dock, which matches addChild appending
            // the copy to the model.
            View copiedView = dockView.createItemView(clonedItem);
            dockView.addView(copiedView);

            saveClonedItemToDao(clonedItem);
            showCopiedItemWithAnimation(copiedView, clonedItem, 0);
        } else {
            // This branch treats the copy as a CellItem and needs its span to find a free area. It
            // handles items from desktop panels and from a full dock.
            final CellRect cellRect = ((CellItem)clonedItem).getCellRect();
            int[] cellXY = new int[2];
            // On success cellXY holds the free top-left cell. A result of -1 means no existing
            // panel has room for the span.
            int panelIndex = findPanelViewIndexForCopyNPaste(desktopView, cellRect.getSpanX(), cellRect.getSpanY(), cellXY);
            if (panelIndex == -1) {
                boolean acceptable;

                // test condition : max_panel_count and grid size is suitable for item size
                int curChildCount = desktopView.getChildCount();
                int maxPanelCount = context.getResources().getInteger(R.integer.max_desktop_panel_count);
                acceptable = false;

                // The Desktop model is kept as the desktop view's tag.
                Desktop desktop = (Desktop)desktopView.getTag();
                Panel lastPanel;
                // The new panel is modeled on the panel that holds the original. For an original
                // outside a panel, such as a dock item, the last desktop panel is used instead.
                if (originItem.getParent() instanceof Panel) {
                    lastPanel = (Panel) originItem.getParent();
                }
                else {
                    lastPanel = (Panel) desktop.getChildAt(desktop.getChildCount()-1);
                }

                // A new panel is allowed only while the panel count is below the configured
                // maximum and the template grid can hold the item's span. For example, a 4x4 item
                // fits a 4x5 grid, but a 5x1 item does not fit a 4x5 grid.
                if (curChildCount < maxPanelCount &&
                    lastPanel.getNumXCells() >= cellRect.getSpanX() &&
                    lastPanel.getNumYCells() >= cellRect.getSpanY())
                    acceptable = true;

                if (! acceptable) {
                    BuzzToast.makeText(context, R.string.not_enough_space, Toast.LENGTH_SHORT).show();
                    return;
                }

                // create newPage(panel)
                Panel panel = new Panel();

                panel.setBackground(lastPanel.getBackground());
                panel.setInMargin(lastPanel.getInMargin());
                panel.setOutMargin(lastPanel.getOutMargin());
                panel.setNumXCells(lastPanel.getNumXCells());
                panel.setNumYCells(lastPanel.getNumYCells());

                // The panel is added to the model, saved and given a view. Because it is appended,
                // it becomes the last child, and the copy goes into its top-left cell (0,0).
                desktop.addChild(panel);
                dao.save(panel);
                desktopView.addView(desktopView.createPanelView(panel));

                panelIndex = desktop.getChildCount() -1;
                cellXY[0] = cellXY[1] = 0;
            }
            cellRect.setCellX(cellXY[0]);
            cellRect.setCellY(cellXY[1]);

            // The panel model is read from the view's tag, so the copy joins the same panel that
            // the chosen view shows.
            DesktopPanelView panelView = (DesktopPanelView)desktopView.getChildAt(panelIndex);
            Panel targetPanel = (Panel)panelView.getTag();
            targetPanel.addChild(clonedItem);

            View copiedView = desktopView.createItemView(clonedItem);
            panelView.addView(copiedView);

            saveClonedItemToDao(clonedItem);

            // The same value is the scroll's last argument and the pop-in start delay. It is 400
            // when the desktop must move to another panel and 0 when the target panel is already
            // current, so the item then pops in at once.
            int duration = 0;
            if (panelIndex != desktopView.getCurrentPage())
                duration = 400;
            desktopView.smoothScrollToPage(panelIndex, 2500, PagedView.SnapDirection.Auto, duration);
            showCopiedItemWithAnimation(copiedView, clonedItem, duration);
        }
    }
    
    /**
     * Saves the item first. For a container, each child's id is then reset to -1 before the child
     * is saved, so the children of a copied folder are not saved under the source folder's child
     * ids.
     */
    private void saveClonedItemToDao(AbsItem item) {
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        dao.save(item);
        if ((item instanceof ItemContainer)) {
            for (AbsItem child : ((ItemContainer) item).children()) {
                child.setId(-1);
                dao.save(child);
            }
        }
    }
    
    /**
     * Registers the item with the info badge controller, using a folder's children rather than the
     * folder itself. It then grows the view from zero to full scale after startDelay milliseconds.
     */
    private void showCopiedItemWithAnimation(View view, AbsItem item, long startDelay) {
        InfoBadgeViewModelController infoBadgeController = LauncherApplication.getInstance().getInfoBadgeViewModelController();
        if (item instanceof Folder) {
            infoBadgeController.addItem(InfoBadgeViewModelController.ContainerType.getItemContainerType(item), ((Folder) item).children());
        } else {
            infoBadgeController.addItem(InfoBadgeViewModelController.ContainerType.getItemContainerType(item), item);
        }

        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
        view.animate().setStartDelay(startDelay).scaleX(1.0f).scaleY(1.0f).start();
    }

    /**
     * Searches the panels outward from the current page, trying the page on the left before the
     * page on the right at each step. For example, with current page 2 of 5 the order is 2, 3, 1,
     * 4, 0. The first panel whose findVacantCell succeeds wins, and it fills cellXY. The method
     * returns -1 when none has room.
     */
    private int findPanelViewIndexForCopyNPaste(DesktopView desktopView, int spanX, int spanY, int[] cellXY) {
        final int curPage = desktopView.getCurrentPage();
        int pageCount = desktopView.getChildCount();
        int left = curPage;
        int right = curPage +1;

        while (left >= 0 || right < pageCount) {
            if (left >= 0) {
                DesktopPanelView panelView = (DesktopPanelView)desktopView.getChildAt(left);
                if (panelView.findVacantCell(spanX, spanY, cellXY)) {
                    return left;
                }
            }
            if (right < pageCount) {
                DesktopPanelView panelView = (DesktopPanelView)desktopView.getChildAt(right);
                if (panelView.findVacantCell(spanX, spanY, cellXY)) {
                    return right;
                }
            }
            left--;
            right++;
        }

        return -1;
    }

    /**
     * Replaces srcItem with changedItem at the same position in the same parent, in both the model
     * and the stored data, and moves badge tracking across. A null changedItem leaves everything
     * unchanged.
     */
    private void changeItem(View originView, AbsItem srcItem, AbsItem changedItem) {
        if (changedItem == null)
            return;

        if (srcItem instanceof ShortcutItem && changedItem instanceof ShortcutItem) {
            final ShortcutItem originShortcut = (ShortcutItem) srcItem;
            final ShortcutItem changedShortcut = (ShortcutItem) changedItem;
            final ComponentName originCn = originShortcut.getComponentName();
            final ComponentName changedCn = changedShortcut.getComponentName();

            // relation stats & counting
            if (originCn != null && changedCn != null) {
                String originPackageName = originCn.getPackageName();
                String changedPackageName = changedCn.getPackageName();
                if (originPackageName != null && changedPackageName != null) {
                    // Usage records are kept only when the replacement points to a different
                    // package. Changing to another component of the same package records nothing.
                    if (!originPackageName.equals(changedPackageName)) {
                        LauncherApplication.getInstance().getAppUsingStatsHelper()
                            .saveRelationStats(originPackageName, changedPackageName);

                        LauncherApplication.getInstance().getAppChangeCountDao()
                            .addOrIncrement(originCn, changedCn);

                        String appKind;
                        // The app kind comes from the application data for application shortcuts
                        // and from the cached lookup by component for other shortcuts.
                        if (originShortcut.isApplication())
                            appKind = originShortcut.getApplicationData().getAppKind();
                        else {
                            appKind = AppKindGetter.getAppKindFromCache(originShortcut.getComponentName());
                        }

                        AppPreferenceUtils.showAppPreferenceSettingDialogIfNeeded(
                                context, originShortcut, changedShortcut, appKind, null, false);
                    }
                }
            }
        }

        // The old item's badge entries are removed before the swap and registered again for
        // changedItem further down.
        InfoBadgeViewModelController infoBadgeController = LauncherApplication.getInstance().getInfoBadgeViewModelController();
        if (srcItem instanceof Folder) {
            infoBadgeController.removeItem(InfoBadgeViewModelController.ContainerType.getItemContainerType(srcItem), ((Folder) srcItem).children());
        } else {
            infoBadgeController.removeItem(InfoBadgeViewModelController.ContainerType.getItemContainerType(srcItem), srcItem);
        }

        // check if changedItem is fake item
        if (changedItem instanceof ShortcutItem) {
            ShortcutItem changedShortcutItem = (ShortcutItem)changedItem;
            FakeItemData fakeItemData = changedShortcutItem.getFakeData();
            // Choosing a fake item opens the market page for its package and records the package
            // and title as FakePackageData.
            if (changedShortcutItem.isFake()) {
                String packageName = fakeItemData.getAppComponentName().getPackageName();
                LauncherApplication.getInstance().showMarket(packageName);

                FakePackageData data = new FakePackageData();
                data.setPackageName(packageName);
                data.setLabel(changedShortcutItem.getTitle());

                FakePackageDataDao dao = LauncherApplication.getInstance().getFakePackageDataDao();
                dao.add(data);
            }

        }




        final AbsItem originItem = srcItem;
        final ItemContainer parent = originItem.getParent();
        // The order is read before removeChild, so the replacement is inserted at the position the
        // old item held.
        final int index = originItem.getOrder();

        ItemDao dao = LauncherApplication.getInstance().getItemDao();

        parent.removeChild(originItem);
        // The old row is deleted. changedItem has its id and container id reset to -1 before it is
        // saved.
        dao.delete(originItem);

        changedItem.setId(-1);
        changedItem.setContainerId(-1);
        parent.addChildAt(changedItem, index);

        dao.save(changedItem);
        // A folder's children are saved one by one after the folder itself.
        if (changedItem instanceof Folder) {
            final Folder folder = (Folder)changedItem;
            for (int i=0; i < folder.getChildCount(); i++) {
                final AbsItem newFolderChild = folder.getChildAt(i);
                dao.save(newFolderChild);
            }
        }


        // Inside a folder no view is swapped here, because the folder detail refresh at the end
        // rebuilds it. Elsewhere the old view is replaced by a new one at the same index in its
        // parent view.
        if (! (parent instanceof Folder))
        {
            ViewGroup viewParent = (ViewGroup) originView.getParent();
            if (viewParent != null) {
                viewParent.removeView(originView);

                View newView = getSuitableIconLabelView(parent, changedItem);
                viewParent.addView(newView, index);
            }
        }

        // release fenrevio-relation
        boolean releaseFenrevioRelation = itemChangePolicy.isFenrevioRelationReleased(srcItem, changedItem);
        // Only the parentFenrevioId column is written for this change.
        if (releaseFenrevioRelation && changedItem instanceof FakeableItem) {
            ((FakeableItem)changedItem).setParentFenrevioId(0L);
            LauncherApplication.getInstance().getItemDao().save(changedItem, "parentFenrevioId");
        }

        // The replacement starts with a badge count of zero before it is registered with the badge
        // controller.
        if (changedItem instanceof BadgeItem) {
            ((BadgeItem)changedItem).setBadgeCount(0);
        }

        if (changedItem instanceof Folder) {
            infoBadgeController.addItem(InfoBadgeViewModelController.ContainerType.getItemContainerType(changedItem),((Folder) changedItem).children());
        } else {
            infoBadgeController.addItem(InfoBadgeViewModelController.ContainerType.getItemContainerType(changedItem),changedItem);
        }


        if (isNeedToUpdateFolderDetailView(changedItem)) {
            folderDetailView.refresh();
        }
    }

    /**
     * The picker works on a copy with its own icons, so the original item is changed only when a
     * new icon is chosen. context is cast to ActivityResultTemplate, so this needs an activity
     * that implements it. The request code is 777.
     */
    private void showIconSelectActivity(final View itemView, final AbsItem item) {
        tempItem = item.newCopy();
        cloneIcons(tempItem);

        IconSelectParams iconSelectParams = getIconSelectParams((CellItem)tempItem);

        Intent intent = createIconChangingIntent("StartMode_SelectIcon", item, iconSelectParams);
        ActivityResultTemplate art = (ActivityResultTemplate) context;
        art.startActivityForResultTemplate(intent, 777, new ActivityResultCallback() {
            @Override
            public void onResultOK(int requestCode, int resultCode, Intent data) {
                // "origin_icon" restores a shortcut's original icon or the default folder
                // background. "other_icon" loads the icon from the result's data URI.
                // "custom_icon" leaves selectedIcon null, so the item stays as it is.
                String selectedIconType = data.getStringExtra("selected_icon");
                Uri uri = data.getData();

                if (selectedIconType != null) {
                    Icon selectedIcon = null;

                    if (selectedIconType.equals("origin_icon")) {
                        if (tempItem instanceof ShortcutItem) {
                            ShortcutItem shortcutItem = (ShortcutItem) tempItem;
                            selectedIcon = shortcutItem.getOriginalIcon();
                        } else if (tempItem instanceof Folder) {
                            selectedIcon = IconUtils.defaultFolderBgIcon();
                        }

                    } else if (selectedIconType.equals("custom_icon")) {
                        // the custom icon is kept as it is
                    } else if (selectedIconType.equals("other_icon")) {
                        selectedIcon = IconUtils.iconFromUri(uri);
                    }

                    if (selectedIcon != null) {
                        // The policy returns the item carrying the chosen icon, and changeItem
                        // then swaps it in for the original.
                        tempItem = itemChangePolicy.changeIcon(tempItem, selectedIcon);
                        changeItem(itemView, item, tempItem);
                    }
                }
            }

            @Override
            public void onResultCancelled(int requestCode, Intent data) { }
        });
    }

    /**
     * The cell size is measured from the first column and row of the current desktop page,
     * whatever container the item is in. For example, column 0 spanning x 10 to 130 gives a width
     * of 120. The item's own span is passed as the recommended span.
     */
    private IconSelectParams getIconSelectParams(CellItem item) {
        DesktopPanelView curPanelView = desktopView.getCurrentPageView();

        IconSelectParams params = new IconSelectParams();

        params.setCellWidth(curPanelView.getColumnRight(0) - curPanelView.getColumnLeft(0));
        params.setCellHeight(curPanelView.getRowBottom(0) - curPanelView.getRowTop(0));
        params.setMaxColumn(curPanelView.getNumXCells());
        params.setMaxRow(curPanelView.getNumYCells());

        CellRect cr = item.getCellRect();

        params.setRecommendSpanX(cr.getSpanX());
        params.setRecommendSpanY(cr.getSpanY());

        return params;
    }

    /**
     * An item whose parent sits directly in the Desktop, meaning a panel, gets a desktop item
     * view. Any other parent gets a dock item view. The result is cast to IconLabelView.
     */
    private IconLabelView getSuitableIconLabelView(ItemContainer parent, AbsItem absItem) {
        IconLabelView iconLabelView;

        if (parent.getParent() instanceof Desktop) {
            iconLabelView = (IconLabelView)desktopView.createItemView(absItem);
        } else { // DOCK
            iconLabelView = (IconLabelView)dockView.createItemView(absItem);
        }

        return iconLabelView;
    }

    /**
     * True only when the item's parent is a Folder, the detail popup is showing, and it shows that
     * same folder instance, compared by reference.
     */
    private boolean isNeedToUpdateFolderDetailView(AbsItem item) {
        final ItemContainer parent = item.getParent();
        return parent instanceof Folder && folderDetailView.isPopupShowing() && folderDetailView.getFolder() == parent;
    }

    /**
     * Reads tempItem for the original and custom icons, so tempItem must already hold the item's
     * copy. The used preset icons and the recommendation extras are added only while the
     * application has a workspace view. The recommended tab is enabled for items under a Panel,
     * and otherwise for items under a Dock.
     */
    private Intent createIconChangingIntent(String startMode,AbsItem srcItem, IconSelectParams iconSelectParams) {
        Intent intent = new Intent(context, ItemIconSelectActivity.class);
        intent.putExtra("StartMode", startMode);

        intent.putExtra("IconType", ImageUris.presetType);
        // set input data [used icon id]
        WorkspaceView workspaceView = LauncherApplication.getInstance().getWorkspaceView();
        if (workspaceView != null) {
            Workspace workspace = (Workspace)workspaceView.getTag();
            ArrayList iconsId = (ArrayList)IconUtils.collectUsedIcons(workspace, ImageUris.presetType);
            intent.putExtra("usedIconsId", iconsId);

            ItemContainer itemContainer = ModelTreeUtil.findItemContainer(srcItem, Panel.class);
            String originTitle = null;
            if (srcItem instanceof ShortcutItem)
                originTitle = ((ShortcutItem) srcItem).getOriginalTitle();
            else if (srcItem instanceof Folder)
                originTitle = context.getResources().getString(R.string.folder);

            if (itemContainer != null && itemContainer instanceof Panel) {
                Panel panel = (Panel) itemContainer;
                SelectedIcon selectedIcon =
                        new RecommendedIconLoader().createDataFromAbsItem(context, panel, srcItem);
                intent.putExtra("extr_selected_recommand_icon", selectedIcon);
                intent.putExtra("enable_recommanded_tab", true);
                intent.putExtra("extra_origin_app_title", originTitle);
                intent.putExtra("default_page", "recommand");
            } else {
                ItemContainer dockContainer =
                        ModelTreeUtil.findItemContainer(srcItem, Dock.class);
                if (dockContainer != null && dockContainer instanceof Dock) {
                    Dock dock = (Dock) dockContainer;
                    SelectedIcon selectedIcon =
                            new RecommendedIconLoader().createDataFromAbsItem(context, dock, srcItem);
                    intent.putExtra("extr_selected_recommand_icon", selectedIcon);
                    intent.putExtra("enable_recommanded_tab", true);
                    intent.putExtra("extra_origin_app_title", originTitle);
                    intent.putExtra("default_page", "recommand");
                }
            }
        }

        // grid cell aspect ratio
        float cellAspect = (float)iconSelectParams.cellWidth/(float)iconSelectParams.cellHeight;
        intent.putExtra("panel_grid_cell_aspect", cellAspect);

        // input data
        Icon originIcon = null;
        Icon customIcon = null;
        if (tempItem instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem)tempItem;
            originIcon = shortcutItem.getOriginalIcon();
            if (customIcon == null)
                customIcon = shortcutItem.getCustomIcon();
        } else if (tempItem instanceof Folder) {
            originIcon = IconUtils.defaultFolderBgIcon();
            if (((Folder)tempItem).hasCustomIcon()) {
                customIcon = ((Folder)tempItem).getBgIcon();
            }
        }

        // Icons with a URI are passed as that URI. Any other icon is drawn to a bitmap and written
        // as a PNG to a temp file whose file URI is passed. If any step fails, the temp file is
        // deleted and the extra holds null.
        if (originIcon != null) {
            String uriString = getUriFromIcon(originIcon);
            File tempFile = null;

            if (uriString == null) {
                try {
                    tempFile = FileUtils.getNewGlobalTempFile(context);
                    Drawable drawable = originIcon.getDrawable();
                    Bitmap bitmap = BitmapUtils.createBitmapFromDrawable(drawable);
                    try (FileOutputStream out = new FileOutputStream(tempFile)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG,  100, out);
                    }
                    uriString = Uri.fromFile(tempFile).toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (tempFile != null)
                        tempFile.delete();
                }
            }

            intent.putExtra("origin_icon", uriString);
        }
        // The custom icon extra is null when getUriFromIcon cannot give this icon kind a URI.
        if (customIcon != null) {
            String uriString = getUriFromIcon(customIcon);
            intent.putExtra("custom_icon", uriString);
        }

        return intent;
    }

    /**
     * MyIcon and TransparentIcon carry their own URI, and a ResourceIcon gets one built from its
     * package and resource name. Every other icon kind gives null.
     */
    private String getUriFromIcon(Icon icon) {
        String uri = null;
        if (icon instanceof Icon.MyIcon) {
            uri = ((Icon.MyIcon)icon).getUri().toString();
        } else if (icon instanceof Icon.ResourceIcon) {
            Icon.ResourceIcon resIcon = (Icon.ResourceIcon)icon;
            Uri resUri = IconUtils.buildResourceUri(resIcon.getPackageName(), resIcon.getResourceName());
            uri = resUri.toString();
        } else if (icon instanceof Icon.TransparentIcon) {
            uri = ((Icon.TransparentIcon)icon).getUri().toString();
        }
        return uri;
    }

    /**
     * A null view or item is ignored. The mode's enum name is stored only on shortcuts and
     * folders, but the view is given the mode in every case. Only the scaleMode column is written.
     */
    @Override
    public void onIconScaleModeSelected(IconLabelView itemView, AbsItem item, IconLabelView.IconScaleMode mode) {
        if (itemView == null || item == null) {
            return;
        }
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            shortcutItem.setScaleMode(mode.name());
        } else if (item instanceof Folder) {
            Folder folder = (Folder) item;
            folder.setScaleMode(mode.name());
        }
        itemView.setIconScaleMode(mode);

        LauncherApplication.getInstance().getItemDao().save(item, "scaleMode");
    }

    /**
     * Any item that is not a CellItem throws. The frame is placed using the item's cell area
     * measured on the current desktop page. Shortcuts and folders also get the icon scale popup.
     */
    @Override
    public void onResizeMenuSelected(ResizingLayerView resizingLayerView, View itemView, AbsItem item) {
        if (!(item instanceof CellItem)) {
            throw new IllegalArgumentException("item must be sub-class of cellItem");
        }
        CellItem cellItem = (CellItem) item;

        CellRect cr = cellItem.getCellRect();
        Rect drawingRect = new Rect();
        desktopView.getCurrentPageView().getCellRect(
                cr.getCellX(), cr.getCellY(), cr.getSpanX(), cr.getSpanY(),
                drawingRect);

        resizingLayerView.setTargetView(itemView, drawingRect, desktopView);
        resizingLayerView.showResizeFrame();

        if (item instanceof ShortcutItem || item instanceof Folder) {
            iconScalePopup.showPopup(itemView, item);
        }
    }

    @Override
    public void onEditMenuSelected(View itemView, AbsItem item) {
        workspaceModeHandler.startItemEditingMode(itemView);
    }

    /**
     * Built-in widgets open their own configure activity with the widget id and provider. Other
     * widgets get the standard configure action aimed at the configure component the provider
     * declares.
     */
    @Override
    public void showWidgetEdit(View itemView, AppWidgetItem item) {
        ComponentName providerName = item.getProviderName();
        if (WidgetUtil.isBuiltInWidget(context, providerName)){
            Intent intent = new Intent(context, AppWidgetConfigureActivity.class).putExtra("appWidgetId", item.getAppWidgetId())
                    .putExtra("appWidgetProvider", providerName);
            context.startActivity(intent);
            return;
        }
        AppWidgetProviderInfo info  = LauncherApplication.getInstance().getAppWidgetManager().getAppWidgetProviderInfo(item.getProviderName());
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").setComponent(info.configure)
                .putExtra("appWidgetId", item.getAppWidgetId());
        context.startActivity(intent);
    }

    public void setAllApps(AllApps allApps) {
        this.allApps = allApps;
    }

    /**
     * Replaces the original and custom icons of a shortcut, or the background icon of a folder,
     * with copies from IconUtils.copyIcon. When copyIcon throws IllegalArgumentException, that
     * setter is skipped and the item keeps its current Icon object.
     */
    private void cloneIcons(AbsItem item) {
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcut = (ShortcutItem)item;
            try {
                Icon originIcon = shortcut.getOriginalIcon();
                shortcut.setOriginalIcon(IconUtils.copyIcon(originIcon));
            } catch (IllegalArgumentException e1) { }

            try {
                Icon customIcon = shortcut.getCustomIcon();
                shortcut.setCustomIcon(IconUtils.copyIcon(customIcon));
            } catch (IllegalArgumentException e1) { }
        } else if (item instanceof Folder) {
            Folder folder = (Folder)item;
            try {
                Icon bgIcon = folder.getBgIcon();
                folder.setBgIcon(IconUtils.copyIcon(bgIcon));
            } catch (IllegalArgumentException e) { }
        }
    }
}
