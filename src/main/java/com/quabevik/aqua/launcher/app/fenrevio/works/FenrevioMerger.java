/*
 * Merges a downloaded workspace tree into the current one as phased work: run changes the model
 * and database and records which views to remove and add, and finish attaches those views and
 * registers the applied items with the badge tracker. run takes one of two paths: with useDatabase
 * set, FenrevioItemMerger merges the items and panel backgrounds are copied by index; otherwise
 * the dock and desktop are diffed against the snapshot from snapshotItems, and model, fake-package
 * records, image data and views follow from that diff. Failures are reported through the
 * WorkState's cancelled and error fields, with the transaction rolled back.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import app.cache.FakeAppUtil;
import app.cache.SequentialWorkExecuter;
import common.Clock;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;
import logging.ErrorLogger;
import app.obvatia.FenrevioItemMerger;
import io.reactivex.schedulers.Schedulers;
import util.LauncherUtils;
import app.infobadge.ContainerBadgeTracker;
import app.widget2.WidgetBindInfoDao;
import app.widget.loader.DefaultWidgetLoader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.room.c0_2;

import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.BackgroundTask;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.HomeActivityAction;
import com.quabevik.aqua.launcher.app.FenrevioDownloadActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.appwidget.WidgetTapRunnable;
import com.quabevik.aqua.launcher.app.error.FenrevioModelMergeFailedException;
import com.quabevik.aqua.launcher.app.error.FenrevioViewMergeFailedException;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.BackgroundSourceInfo;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.DaoTransactionManager;
import com.quabevik.aqua.launcher.model.dao.FakePackageDataDao;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.aqua.launcher.model.dao.ItemDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

/**
 * Merges a downloaded fenrevio into the current workspace, first in the model and database inside
 * one transaction, then in the views. The view lists are filled during execute and applied on the
 * UI side in postExecute.
 */
public class FenrevioMerger implements SequentialWorkExecuter.PhasedWork {
    public final Context context;
    public final IconManager iconManager;
    
    /**
     * Changed in place and returned by applyModelChanges; items of the downloaded tree are moved
     * into its dock and desktop.
     */
    public Workspace currentWorkspace;
    /**
     * Set by snapshotItems; run diffs the current and downloaded trees against these lists, so
     * they must be set before run.
     */
    public List<AbsItem> savedDockItems;
    public List<AbsItem> savedDesktopItems;
    /**
     * Package names dropped from fakePackages by syncFakePackages; with either of these two fields
     * null, no fake-package records are written.
     */
    public Iterable<String> excludedPackageNames;
    public List<FakePackageData> fakePackages;
    
    public WorkspaceView workspaceView;
    public LauncherAppWidgetHost appWidgetHost;
    public AppSettingsState viewRefresher;

    /**
     * Downloaded tree; its dock and desktop children decide which snapshot items are added, and
     * those items are detached from it when added.
     */
    public Workspace targetWorkspace;
    /**
     * Views tagged with an added item are reused from here; when it or workspaceView is null, no
     * views are changed.
     */
    public WorkspaceView targetWorkspaceView;
    /**
     * Only a value that parses as a long, such as "42", lets run tie the added items' myicon image
     * data to this workspace.
     */
    public String workspaceId;
    
    /**
     * Set from the constructor argument; chooses whether fake-package records are written by
     * delayed io-thread tasks or directly on the calling thread.
     */
    public boolean runAsync;
    /**
     * Selects the FenrevioItemMerger path in run; the constructor does not set it.
     */
    public boolean useDatabase;
    /**
     * Existing widget views keyed by appWidgetId; applyDesktopViews moves each into a matching
     * added panel and drops its entry, and the key set is passed on when desktop items are
     * removed.
     */
    public Map<Integer, View> widgetViews;
    /**
     * Only the key set is read, as the items handed to FenrevioItemMerger.
     */
    public Map<AbsItem, IconCache.CacheKey> itemStates;
    public Set<AbsItem> changedItems;

    /**
     * Filled in run by applyViewChanges and applied in finish by applyDesktopViews.
     */
    public final List<View> dockViewsToRemove = new ArrayList<View>();
    public final List<View> dockViewsToAdd = new ArrayList<View>();
    public final List<View> desktopViewsToRemove = new ArrayList<View>();
    public final List<View> desktopViewsToAdd = new ArrayList<View>();
    
    /**
     * Filled by applyModelChanges: the dock list gets the removed dock and desktop items, the
     * desktop list the added ones; applyPendingListeners traverses both.
     */
    public final List<AbsItem> appliedDockItems = new ArrayList<AbsItem>();
    public final List<AbsItem> appliedDesktopItems = new ArrayList<AbsItem>();

    public FenrevioMerger(Context context, IconManager iconManager, boolean useDatabase) {
        this.context = context;
        this.iconManager = iconManager;
        this.runAsync = useDatabase;
    }
    
    @Override
    public void run(SequentialWorkExecuter.WorkState workState) {
        LauncherApplication app = LauncherApplication.getInstance2();

        // This path ends with the return below and never runs the diff-based merge, image-data or
        // fake-package steps.
        if (useDatabase) {
            DaoTransactionManager daoTransactionManager = app.getDaoTransactionManager();
            daoTransactionManager.begin();
            try {
                // The loader's Clock holds the widget API (Clock type 8), which WidgetSyncTask asks
                // for the widget types.
                Clock systemClock = new Clock(app.getWidgetClient().widgetApi);
                ItemDao itemDao = app.getItemDao(); 
                FenrevioItemMerger merger = new FenrevioItemMerger(itemDao);
                merger.mergeItems(workspaceView, 
                        itemStates.keySet(), 
                        new DefaultWidgetLoader(systemClock, new WidgetBindInfoDao(context), changedItems));
                
                Iterable<Panel> currentPanels = currentWorkspace.getDesktop().children(Panel.class);
                Iterable<Panel> targetPanels = targetWorkspace.getDesktop().children(Panel.class);
                // If either desktop returns null children, backgrounds are left as they are.
                if(currentPanels != null && targetPanels != null) {
                    List<Panel> newDesktopItemsList = CollectionsKt.toList(targetPanels);
                    int index = 0;
                    for(Panel panel: CollectionsKt.toList(currentPanels)) {
                        // Panels are matched by index, and a current panel beyond the target count
                        // takes the last target panel's background: with 3 current and 2 target
                        // panels, panel 2 copies target panel 1. An empty target desktop makes the
                        // index -1, get throws, and the transaction is rolled back.
                        Panel refPanel = newDesktopItemsList.get(Math.min(index++, newDesktopItemsList.size() - 1));
                        panel.setBackground(refPanel.getBackground());
                        // Only the background field is written, inside the open transaction.
                        itemDao.save(panel, "background");
                    }
                }
                
                daoTransactionManager.commit();
                LauncherUtils.refreshLauncher(context);
            } catch(Throwable e) {
                try {
                    daoTransactionManager.rollback();
                } catch(Exception e2) {
                }
                workState.cancelled = true;
                workState.error = e;
                // When merging from the download screen, that activity is closed and a follow-up
                // task is posted to the workspace view's queue.
                if (context instanceof FenrevioDownloadActivity) {
                    FenrevioDownloadActivity activity = (FenrevioDownloadActivity) context;
                    activity.finish();
                    workspaceView.post(new androidx.room.p_2(this, 7));
                }
            }
            
            return;
        }

        // With true, filterItems keeps items present in the second list; with false, those absent
        // from it. So removed dock items are current dock items in the snapshot, removed desktop
        // items are current desktop items missing from it, and added items are snapshot items
        // present in the downloaded dock or desktop.
        final List<AbsItem> dockItemsToBeRemoved = filterItems(currentWorkspace.getDock().children(), savedDockItems, true);
        final List<AbsItem> desktopItemsToBeRemoved = filterItems(currentWorkspace.getDesktop().children(), savedDesktopItems, false);
        final List<AbsItem> dockItemsToBeAdded = filterItems(savedDockItems, targetWorkspace.getDock().children(), true);
        final List<AbsItem> desktopItemsToBeAdded = filterItems(savedDesktopItems, targetWorkspace.getDesktop().children(), true);
        
        DaoTransactionManager daoTransactionManager = app.getDaoTransactionManager();
        daoTransactionManager.begin();
        // Model and view failures are wrapped in different exception types, so workState.error
        // tells which stage failed; either rolls back the whole transaction.
        try {
            try {
                Workspace curWorkspace = applyModelChanges(
                        dockItemsToBeRemoved, 
                        desktopItemsToBeRemoved, 
                        dockItemsToBeAdded, 
                        desktopItemsToBeAdded);
                syncFakePackages(curWorkspace);
            } catch(Throwable t) {
                throw new FenrevioModelMergeFailedException(t);
            }
            
            try {
                applyViewChanges(
                        dockItemsToBeRemoved, 
                        desktopItemsToBeRemoved, 
                        dockItemsToBeAdded, 
                        desktopItemsToBeAdded);
            } catch(Throwable t) {
                throw new FenrevioViewMergeFailedException(t);
            }

            // The refresh happens before commit, while the transaction is still open.
            LauncherUtils.refreshLauncher(context);
            
            daoTransactionManager.commit();
        } catch(Throwable t) {
            try {
                daoTransactionManager.rollback();
            } catch(Exception e2) {
            }
            workState.cancelled = true;
            workState.error = t;
        }
        
        // image data is only tied to numeric workspace ids
        updateImageData:
        if(workspaceId != null) {
            try {
                Long.parseLong(workspaceId);
            } catch(NumberFormatException e) {
                break updateImageData;
            }
            
            try {
    
                // A set, so each image record is looked up once even when several added items
                // share an icon URI.
                HashSet<Uri> newItems = new HashSet<Uri>();
                HashMap<Long, Uri> modifiedPanelMyIcons = new HashMap<Long, Uri>();
                for (AbsItem item: dockItemsToBeAdded) 
                    newItems.addAll(IconUtils.collectIconUris(item));

                ItemDao dao = LauncherApplication.getInstance2().getItemDao();
                for (AbsItem item: desktopItemsToBeAdded) {
                    if (item instanceof Panel) {
                        // Only added panels with a user-type MyIcon background get a source:
                        // "image" with no container for image URIs, "myicon" with this workspace
                        // id for myicon URIs, none for any other URI.
                        Icon.MyIcon panelBackground = IconUtils.findMyIcon(item, ImageUris.userType);
                        if (panelBackground != null) { 
                            Panel panel = (Panel)item;
                            BackgroundSourceInfo backgroundSourceInfo = null;
                            if (IconUtils.isImageUri(panelBackground.getUri())) {
                                backgroundSourceInfo = new BackgroundSourceInfo(0, "image", null);
                            } else if (IconUtils.isMyIconUri(panelBackground.getUri())) {
                                backgroundSourceInfo = new BackgroundSourceInfo(0, "myicon", workspaceId);
                            }

                            if (backgroundSourceInfo != null) {
                                panel.setBackgroundSourceInfo(backgroundSourceInfo);
                                // Only backgroundSourceInfo is saved, after the transaction has
                                // already ended.
                                dao.save(item, "backgroundSourceInfo");
                            }
                            
                            modifiedPanelMyIcons.put(panel.getId(), panelBackground.getUri());
                        }
                    }
                    
                    newItems.addAll(IconUtils.collectIconUris(item));
                }

                ImageDataDao imageDataDao = iconManager.dao;
                for (Uri uri: newItems) {
                    String imageUri = iconManager.normalizeUri(uri.toString());
                    ImageData imageData = imageDataDao.findByUri(imageUri);
                    // Only records of content type myicon are moved under this workspace; URIs
                    // with no stored record are skipped.
                    if(imageData != null && imageData.getContentType().equals("myicon")) {
                        imageData.setContainerName(workspaceId);
                        imageDataDao.update(imageData);
                    }
                }
            } catch(Exception e) {
                // A failure here is only logged and leaves workState untouched.
                ErrorLogger.warn(e);
            }
        }

        // Like the image-data step, this runs whether or not the merge committed, and a failure is
        // only logged.
        try {
            List<AbsItem> items = new ArrayList<AbsItem>();
            items.addAll(dockItemsToBeAdded);
            items.addAll(desktopItemsToBeAdded);
            // Body inferred (lost stateless R8 lambda): every fake item of the added trees registers
            // its package with the application, as ItemEditView and ItemReplacer do for a fake
            // shortcut they add; syncFakePackages above has stored their package records.
            for(AbsItem i: items)
                ModelTreeUtil.traverse(i, (traverseContext, child) -> {
                    String packageName = FakeAppUtil.isFakeItem(child) ? FakeAppUtil.getFakePackageName(child) : null;
                    if (packageName != null)
                        LauncherApplication.getInstance2().registerFakePackage(packageName);
                });
        } catch(Throwable t) {
            ErrorLogger.warn(t);
        }
    }
    
    /**
     * Left empty: run performs the merge and fills the view lists, and finish attaches them.
     */
    @Override
    public void execute(SequentialWorkExecuter.WorkState workState) {
    }
    
    /**
     * Badges are registered before the views are attached and preferences are saved last; any
     * failure is logged, wrapped as a view-merge failure and stored in workState, and the later
     * steps are skipped.
     */
    @Override
    public void finish(SequentialWorkExecuter.WorkState workState) {
        try {
            applyPendingListeners();
            applyDesktopViews();
            viewRefresher.savePrefs(context);
        } catch(Throwable t) {
            ErrorLogger.error(t);
            FenrevioViewMergeFailedException e = new FenrevioViewMergeFailedException(t);
            workState.cancelled = true;
            workState.error = e;
        }
    }

    /**
     * Keeps the order of the first list and compares with equals, one pass over the second list
     * per item; duplicates in the first list are each kept. Example: first [A,B,C], second [B,D]:
     * true gives [B], false gives [A,C].
     */
    public List<AbsItem> filterItems(Iterable<AbsItem> tobeFilteredItems, Iterable<AbsItem> filteringItems, boolean inverseFilter) {
        List<AbsItem> result = new ArrayList<AbsItem>();
        
        for (AbsItem item: tobeFilteredItems) {
            boolean contains = false;
            for (AbsItem savedItem: filteringItems) {
                if (savedItem.equals(item)) {
                    contains = true;
                    break;
                }
            }
            
            if ((inverseFilter && contains) || (!inverseFilter && !contains))
                result.add(item);
        }

        return result;
    }
    
    public final void applyDesktopViews() {
        // Same guard as applyViewChanges, which leaves the four view lists empty when either view
        // is missing.
        if (workspaceView == null || targetWorkspaceView == null) return;
        
        DesktopView desktopView = workspaceView.getDesktopView();
        ViewGroup dockView = workspaceView.getDockView();
        if (dockView != null) {
            for (View view: dockViewsToRemove)
                dockView.removeView(view);
            // A view taken from the downloaded workspace view still has a parent, and Android
            // rejects addView of a child that already has one, so it is detached first.
            for (View view: dockViewsToAdd) {
                if(view.getParent() != null) 
                    ((ViewGroup)view.getParent()).removeView(view);
                dockView.addView(view);
            }
        }

        // Before the panels are attached, each existing widget view that still has a parent
        // replaces the child of an added panel whose AppWidgetItem tag has the same id, keeping
        // the live widget over the new one. The moved view takes that child's tag and is appended
        // as the panel's last child, and its entry is removed through the iterator so it is not
        // moved again.
        if (widgetViews != null && widgetViews.size() > 0) {
            for (Iterator<Integer> it = widgetViews.keySet().iterator(); it.hasNext(); ) {
                int appWidgetId = it.next();
                View appWidgetView = widgetViews.get(appWidgetId);
                if (appWidgetView == null || !(appWidgetView.getParent() instanceof ViewGroup))
                    continue;
                
                for (View panelView: desktopViewsToAdd) {
                    if (!(panelView instanceof DesktopPanelView))
                        continue;
                    
                    DesktopPanelView panel = (DesktopPanelView) panelView;
                    for (int i = 0; i < panel.getChildCount(); i++) {
                        View itemView = panel.getChildAt(i);
                        Object tag = itemView.getTag();
                        if ((tag instanceof AppWidgetItem) && appWidgetId == ((AppWidgetItem)tag).getAppWidgetId()) {
                            ViewGroup viewParent = (ViewGroup) appWidgetView.getParent();
                            viewParent.removeView(appWidgetView);
                            
                            panel.removeView(itemView);
                            
                            appWidgetView.setTag(tag);
                            panel.addView(appWidgetView); 
                            
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
        
        for (View view: desktopViewsToRemove)
            desktopView.removeView(view);
        for (View view: desktopViewsToAdd) {
            if(view.getParent() != null) 
                ((ViewGroup)view.getParent()).removeView(view);
            desktopView.addView(view);
        }
    }

    /**
     * Walks each applied item's subtree with the application's badge tracker, one callback for
     * appliedDockItems and another for appliedDesktopItems; nothing is registered when the tracker
     * is null.
     */
    public final void applyPendingListeners() {
        LauncherApplication app = LauncherApplication.getInstance2();
        ContainerBadgeTracker containerBadgeRegistry = app.containerBadgeRegistry;

        if(containerBadgeRegistry != null) {
            for (AbsItem item: appliedDockItems)
                ModelTreeUtil.traverse(item, new c0_2(containerBadgeRegistry, 18));
            for (AbsItem item: appliedDesktopItems)
                ModelTreeUtil.traverse(item, new CallbackDispatcher(containerBadgeRegistry, 17));
        }
    }
    
    /**
     * Edits currentWorkspace in place and saves through ItemDao inside the caller's transaction:
     * dock removals, dock additions, desktop removals, bitmap backgrounds, then desktop additions,
     * re-saving the order of remaining children after each removal. Returns currentWorkspace,
     * which run hands to syncFakePackages.
     */
    public Workspace applyModelChanges(final List<AbsItem> dockRemovees, final List<AbsItem> desktopRemovees,
            final List<AbsItem> dockAdditons, final List<AbsItem> desktopAdditons) {

        LauncherApplication app = LauncherApplication.getInstance2();
        ItemDao dao = app.getItemDao();
        
        Dock dock = currentWorkspace.getDock();
        Desktop desktop = currentWorkspace.getDesktop();
        dao.save(desktop);
        dao.save(dock);
        
        for (AbsItem item: dockRemovees)
            app.removeItem(item, appWidgetHost);
        for (AbsItem item: dock.children()) {
            // -1 marks an item that was never saved
            if (item.getId() != -1L)
                dao.save(item, "order");
        }
        // Each added item leaves its parent in the downloaded tree before joining the dock, so it
        // is not left under two containers; its subtree is then walked with the DAO.
        for (AbsItem item: dockAdditons) {
            ItemContainer container = item.getParent();
            if (container != null)
                container.removeChild(item);
            dock.addChild(item);
            
            ModelTreeUtil.traverse(item, new androidx.room.c_2(dao, 23));
        }

        // The removed panels also leave the desktop, so the home's tree holds what its views show.
        for (AbsItem item: desktopRemovees) {
            app.removeItemRecursive(item, appWidgetHost, widgetViews == null ? null : widgetViews.keySet(), true);
        }

        for (AbsItem item: desktop.children()) {
            if (item.getId() != -1L)
                dao.save(item, "order");
        }
        
        // Keyed by createdAt so a shared bitmap is written once: panels with createdAt 100, 100
        // and 200 cause two writes. Two different icons with the same createdAt keep only the
        // later one, and both panels get its URI.
        HashMap<Long, CroppedBitmapIcon> map = new HashMap<Long, CroppedBitmapIcon>();
        ArrayList<Panel> targetPanels = new ArrayList<Panel>();
        for (AbsItem item: desktopAdditons) {
            if (item instanceof Panel) {
                Panel panel = (Panel)item;
                Icon bg = panel.getBackground();
                if(bg instanceof CroppedBitmapIcon) {
                    targetPanels.add(panel);
                    CroppedBitmapIcon c = (CroppedBitmapIcon)bg;
                    map.put(c.createdAt, c);
                }
            }
        }
        
        HashMap<Long, Uri> targetUriMap = new HashMap<Long, Uri>();
        for(CroppedBitmapIcon c: map.values()) {
            Bitmap bitmap = c.bitmap;
            try {
                // A failed write is logged and fails the model merge, so no panel is given a
                // background without an image.
                Uri uri = iconManager.addBitmap(ImageUris.userType, bitmap);
                targetUriMap.put(c.createdAt, uri);
            } catch (Exception e) {
                ErrorLogger.warn(e);
                throw new RuntimeException(e);
            }
        }
        
        // Each cropped background becomes a MyIcon for its stored URI before the panel is attached
        // and saved below.
        for(Panel panel: targetPanels) {
            if(panel.getBackground() instanceof CroppedBitmapIcon) {
                CroppedBitmapIcon c = (CroppedBitmapIcon) panel.getBackground();
                long createdAt = c.createdAt;
                Uri uri = targetUriMap.get(createdAt);
                panel.setBackground(new Icon.MyIcon(uri));
            }
        }
        
        for (AbsItem item: desktopAdditons) {
            ItemContainer container = item.getParent();
            if (container != null)
                container.removeChild(item);
            desktop.addChild(item);
            
            ModelTreeUtil.traverse(item, new androidx.room.c_2(dao, 23));
        }
        

        appliedDockItems.addAll(dockRemovees);
        appliedDockItems.addAll(desktopRemovees);
        appliedDesktopItems.addAll(dockAdditons);
        appliedDesktopItems.addAll(desktopAdditons);
        
        return currentWorkspace;
    }

    /* workspace view control */
    public final void applyViewChanges(final List<AbsItem> dockRemovees, final List<AbsItem> desktopRemovees,
            final List<AbsItem> dockAdditons, final List<AbsItem> desktopAdditons) {
        // Only collects views into the four lists; nothing is attached or detached until finish
        // calls applyDesktopViews.
        if (workspaceView == null || targetWorkspaceView == null)
            return;
        
        ViewGroup dockView = workspaceView.getDockView();
        if (dockView != null) {
            // findViewWithTag gives null for an item with no view, and such null entries still go
            // into the removal lists.
            for (AbsItem item: dockRemovees) {
                View view = dockView.findViewWithTag(item);
                dockViewsToRemove.add(view);
            }
        }
        for (AbsItem item: dockAdditons) {
            View view = null;
            
            ViewGroup targetDockView = targetWorkspaceView != null ? targetWorkspaceView.getDockView() : null;
            // The view is taken from the downloaded workspace view when one is tagged with the
            // item, otherwise built by the current dock view; an item with neither is skipped.
            if (targetDockView != null && targetDockView.findViewWithTag(item) != null) {
                view = targetDockView.findViewWithTag(item);
            } else {
                DockView dv = workspaceView.getDockView();
                if (dv != null)
                    view = dv.createItemView(item);
            }
            

            if(view != null)
                dockViewsToAdd.add(view);
        }

        DesktopView desktopView = workspaceView.getDesktopView();
        for (AbsItem item: desktopRemovees) {
            View view = desktopView.findViewWithTag(item);
            desktopViewsToRemove.add(view);
        }

        for (AbsItem item: desktopAdditons) {
            View view = null;
            
            ViewGroup targetDesktopView = targetWorkspaceView != null ? targetWorkspaceView.getDesktopView() : null;
            if (targetDesktopView != null && targetDesktopView.findViewWithTag(item) != null) {
                view = targetDesktopView.findViewWithTag(item);
            } else {
                // Without a downloaded view every desktop addition is treated as a Panel; a
                // non-panel item throws ClassCastException here, which run reports as a view-merge
                // failure.
                Panel panel = (Panel)item;
                DesktopView desktopViewOnPanel = workspaceView.getDesktopView();
                view = desktopViewOnPanel.createPanelView(panel);
                for (AbsItem childItem: panel.children()) {
                    View itemView = desktopViewOnPanel.createItemView(childItem); 
                    ((ViewGroup)view).addView(itemView);
                }
            }
            desktopViewsToAdd.add(view);
        }
    }
   
    /**
     * Keeps the desktop list by reference but copies the dock's children into a new list, so later
     * dock changes do not alter that snapshot.
     */
    public void snapshotItems(List<AbsItem> desktopItems, Dock dock) {
        savedDesktopItems = desktopItems;
        savedDockItems = new ArrayList<AbsItem>();
        for (AbsItem item: dock.children())
            savedDockItems.add(item);
    }
    
    /**
     * Called inside run's transaction with the merged workspace. Trims fakePackages of excluded
     * and installed packages, clears stored records for installed packages, then stores a record
     * for each fake package still used by an item of the workspace.
     */
    public void syncFakePackages(Workspace targetWorkspace) {
        if(fakePackages == null || excludedPackageNames == null)
            return;
        
        // Only the first entry per excluded name is removed; the break leaves the for-each right
        // after the removal, avoiding a ConcurrentModificationException.
        for(String excludedPackageName: excludedPackageNames) {
            for(FakePackageData fpd: fakePackages) {
                if(fpd.getPackageName().equals(excludedPackageName)) {
                    fakePackages.remove(fpd);
                    break;
                }
            }
        }

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        // Walking backwards lets remove(i) drop an entry without shifting the ones not yet
        // visited.
        for(int i = fakePackages.size() - 1; i >= 0; i--) {
            FakePackageData fpd = fakePackages.get(i);
            for(PackageInfo pkg: installedPackages) {
                if(fpd.getPackageName().equals(pkg.packageName)) {
                    fakePackages.remove(i);
                    break;
                }
            }
        }
        
        // With runAsync the deletions run on an io thread after a one-second delay; otherwise each
        // installed package name is deleted directly.
        if(runAsync) {
            BackgroundTask c = new BackgroundTask(installedPackages, 6);
            new io.reactivex.internal.operators.completable.CompletableFromAction(c)
            .delay(1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe(HomeActivityAction.NOOP_ACTION, androidx.room.f_2.u);
        } else {
            for(PackageInfo pkg: installedPackages) {
                LauncherApplication.getInstance2().getFakePackageDataDao().delete(pkg.packageName);
            }
        }
        
        // Each package name is mapped once, to the first matching remaining entry; fake items
        // whose package was trimmed above get no record.
        final HashMap<String, FakePackageData> map = new HashMap<String, FakePackageData>();
        ModelTreeUtil.traverse(targetWorkspace, new ModelTreeUtil.OnTraverseListener() {
            @Override
            public void onTravel(ModelTreeUtil.TraverseContext context, AbsItem item) {
                if(!FakeAppUtil.isFakeItem(item))
                    return;
                
                String packageName = FakeAppUtil.getFakePackageName(item);
                if(packageName == null || map.containsKey(packageName))
                    return;
                
                for(FakePackageData fakePackageData: fakePackages) {
                    if(fakePackageData.getPackageName().equals(packageName)) {
                        map.put(packageName, fakePackageData);
                        return;
                    }
                }
            }
        });
        
        FakePackageDataDao fakePackageDataDao = LauncherApplication.getInstance2().getFakePackageDataDao();
        for(FakePackageData fakePackageData: map.values()) {
            // The direct path adds a record only when none exists for that package name; the
            // delayed path hands the record to an io-thread task.
            if(runAsync) {
                WidgetTapRunnable w = new WidgetTapRunnable(fakePackageDataDao, fakePackageData, 2);
                new io.reactivex.internal.operators.completable.CompletableFromAction(w)
                .delay(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(HomeActivityAction.DEFAULT_ACTION, androidx.room.f_2.C);
            } else {
                if(fakePackageDataDao.findOne(fakePackageData.getPackageName()) == null) {
                    fakePackageDataDao.add(fakePackageData);
                }
            }
        }
    }
}
