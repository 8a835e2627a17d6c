/*
 * Merges a chosen set of dock and desktop items into the launcher's live workspace, then moves the
 * matching views. Callers pass in the workspaces, views, merged item lists, wallpaper, display
 * options and fake-package data through setters before execution. run() finds the removed and
 * added items by equality checks. Inside one DAO transaction it then writes the models and
 * fake-package rows, collects the views to move and applies the wallpaper; on any throwable it
 * rolls back and cancels. After the commit it retags my-icon image rows and records stats.
 * onPostExecute() then consumes the view lists and info-badge lists that run() filled, moves the
 * views into the origin workspace view and saves the display options.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.analytics.EasyTrackerEvent;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.WorkspaceDisplayOptions;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.error.FenrevioModelMergeFailedException;
import com.quabevik.aqua.launcher.app.error.FenrevioViewMergeFailedException;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import com.quabevik.aqua.launcher.app.myicon.IconManager;
import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.service.stats.HomepackbuzzStatsDelegator;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.BackgroundSourceInfo;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.DaoTransactionManager;
import com.quabevik.aqua.launcher.model.dao.FakePackageDataDao;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.util.FakeableItemUtils;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges a fenrevio workspace into the current one. run() works out which dock and desktop items
 * leave and which arrive, then writes the model changes inside one DAO transaction.
 * onPostExecute() then swaps the views and saves the display options.
 */
public class MergeModelsAndViewsWork implements SequentialWorkExecuter.AsyncWork {
	/**
	 * Result key under which run() stores the FenrevioFakeRate from sendFenrevioBuzzStats; the
	 * stored value is null when collecting the stats threw.
	 */
	public static final String KEY_FENREVIO_FAKE_RATE = "KEY_FENREVIO_FAKE_RATE";

	/**
	 * Filled by prepareMergeItemViews during run() and applied by handleAddAndRemoveViews in
	 * onPostExecute(). Removed views come from the origin workspace view; added views come from
	 * the preview, or are newly created.
	 */
	private List<View> removedDockViews = new ArrayList<View>();
	private List<View> addedDockViews = new ArrayList<View>();
	private List<View> removedDesktopViews = new ArrayList<View>();
	private List<View> addedDesktopViews = new ArrayList<View>();

	/**
	 * originWorkspace is modified in place and returned as the merge result; newWorkspace is only
	 * used to decide which merged items count as added.
	 */
	protected Workspace originWorkspace;
	protected Workspace newWorkspace;
	/**
	 * The desired final content: any origin dock or desktop item not equal to an entry here is
	 * deleted.
	 */
	protected List<AbsItem> mergedDesktopItems;
	protected List<AbsItem> mergedDockItems;
	protected Dock selectedDock;

	private WorkspaceView originWorkspaceView;
	private WorkspaceView previewWorkspaceView;
	private Context context;
	private Bitmap newWallpaperBitmap;
	private WorkspaceDisplayOptions selectedWorkspaceDisplayOptions;
	private List<FakePackageData> newFakePackageDatas;
	private Set<String> systemAppPackageNames;
	private IconManager iconManager;
	private String fenrevioId;
	private LauncherAppWidgetHost appWidgetHost;

	/**
	 * Collected by mergeItemModels inside the transaction and handed to the info-badge controller
	 * only in onPostExecute().
	 */
	private List<AbsItem> infoBadgeRemovedItems = new ArrayList<AbsItem>();
	private List<AbsItem> infoBadgeAddedItems = new ArrayList<AbsItem>();

	public MergeModelsAndViewsWork(Context context, IconManager iconManager) {
		this.context = context;
		this.iconManager = iconManager;
	}

	public void setWorkspaceViews(WorkspaceView originWorkspaceView, WorkspaceView previewWorkspaceView) {
		this.originWorkspaceView = originWorkspaceView;
		this.previewWorkspaceView = previewWorkspaceView;

	}

	public void setFenrevioId(String fenrevioId) {
		this.fenrevioId = fenrevioId;
	}

	public void setWorkspaces(Workspace originWorkspace, Workspace newWorkspace) {
		this.originWorkspace = originWorkspace;
		this.newWorkspace = newWorkspace;
	}

	public void setNewWallpaper(Bitmap wallpaperBitmap) {
		this.newWallpaperBitmap = wallpaperBitmap;
	}

	public void setAppWidgetHost(LauncherAppWidgetHost appWidgetHost) {
		this.appWidgetHost = appWidgetHost;
	}

	public void setWorkspaceDisplayOptions(WorkspaceDisplayOptions selectedOptions) {
		this.selectedWorkspaceDisplayOptions = selectedOptions;
	}

	public void setNewFakePageDatas(List<FakePackageData> newFakePackageDatas) {
		this.newFakePackageDatas = newFakePackageDatas;
	}

	public void setSystemAppPackageNames(Set<String> systemAppPackageNames) {
		this.systemAppPackageNames = systemAppPackageNames;
	}

	public void setMergedItems(List<AbsItem> mergedDesktopItems, Dock dock) {
		this.mergedDesktopItems = mergedDesktopItems;
		this.selectedDock = dock;

		// The dock's children are copied into a separate list. mergeItemModels later detaches
		// added items from their current parent, which can be this dock, and the copy keeps
		// mergedDockItems unchanged by that.
		mergedDockItems = new ArrayList<AbsItem>();
		for (AbsItem item : dock.children())
			mergedDockItems.add(item);
	}

	@Override
	public void onPreExecute(SequentialWorkExecuter.ExecuteContext executeContext) {
	}

	@Override
	public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
		// Removed means an origin item not present in the merged list; added means a merged item
		// that is present in the new workspace. Example: origin dock {A,B}, merged {B,C}, new dock
		// {C,D} gives removed {A} and added {C}, and B is left as it is.
		List<AbsItem> removedDockItems = getItemsByExistCondition(originWorkspace.getDock().children(), mergedDockItems, false);
		List<AbsItem> removedDesktopItems = getItemsByExistCondition(originWorkspace.getDesktop().children(), mergedDesktopItems, false);	
		List<AbsItem> addedDockItems = getItemsByExistCondition(mergedDockItems, newWorkspace.getDock().children(), true);
		List<AbsItem> addedDesktopItems = getItemsByExistCondition(mergedDesktopItems, newWorkspace.getDesktop().children(), true);
		Workspace mergedWorkspace;

		LauncherApplication launcherApp = LauncherApplication.getInstance();
		DaoTransactionManager transactionManager = launcherApp.getDaoTransactionManager();
		// Model writes, fake-package rows, view collection and the wallpaper all sit inside this
		// transaction, so any throwable from them ends in rollback.
		transactionManager.begin();
		try {
			try {
				mergedWorkspace = mergeItemModels(removedDockItems,
						removedDesktopItems,
						addedDockItems,
						addedDesktopItems);

				validateFakePackageDatas(mergedWorkspace);
			} catch (Throwable e) {
				// Model failures and view failures are wrapped in different exception types before
				// the outer catch passes them to cancel().
				throw new FenrevioModelMergeFailedException(e);
			}

			try {
				prepareMergeItemViews(
						removedDockItems,
						removedDesktopItems,
						addedDockItems,
						addedDesktopItems);
			} catch (Throwable e) {
				throw new FenrevioViewMergeFailedException(e);
			}

			// applyWallpaper handles its own IOException with a toast, so a failed wallpaper does
			// not roll back the merged models.
			applyWallpaper();

			transactionManager.commit();
		} catch (Throwable t) {
			try {
				// A failure during rollback is ignored so that cancel() still receives the
				// original throwable.
				transactionManager.rollback();
			} catch (Exception e) {
			}
			
			executeContext.cancel(t);
			// Returning here skips icon retagging and the stats for a merge that was rolled back.
			return;
		}
		
		// These steps run only after the transaction committed. Each one
		// catches its own errors.
		updateMyIconFenrevioIds(addedDockItems, addedDesktopItems);
		
		EasyTrackerEvent.FenrevioFakeRate fenrevioRate = sendFenrevioBuzzStats(addedDockItems, addedDesktopItems);
		saveActivationStats(addedDockItems, addedDesktopItems);

		// fenrevioRate is null when collecting the stats threw.
		executeContext.setResult(KEY_FENREVIO_FAKE_RATE, fenrevioRate);
	}
	
	/**
	 * Walks each added item with ModelTreeUtil.traverse. Every visited FakeableItem is reported as
	 * faked, or as already installed when a component name resolves. App shortcuts are counted by
	 * whether their parent is a Folder; any other parent, dock included, goes to the desktop
	 * counters. Example: a folder holding three app shortcuts, one fake, plus a fake app shortcut
	 * in the dock gives appCountInFolder 3, fakeAppCountInFolder 1, appCountInDesktop 1 and
	 * fakeAppCountInDesktop 1.
	 */
	protected EasyTrackerEvent.FenrevioFakeRate sendFenrevioBuzzStats(List<AbsItem> addedDockItems, List<AbsItem> addedDesktopItems) {
		try {
			final EasyTrackerEvent.FenrevioFakeRate fenrevioRate = new EasyTrackerEvent.FenrevioFakeRate();
			fenrevioRate.fenrevioId = fenrevioId;

			List<AbsItem> allItems = new ArrayList<AbsItem>();
			allItems.addAll(addedDockItems);
			allItems.addAll(addedDesktopItems);

			final HomepackbuzzStatsDelegator homepackbuzzStatsDelegator = LauncherApplication.getInstance().getHomepackbuzzStatsDelegator();
			for (AbsItem testItem : allItems) {
				ModelTreeUtil.traverse(testItem, new ModelTreeUtil.OnTraverseListener() {
					@Override
					public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
						if (item instanceof FakeableItem) {
							FakeableItem fakeableItem = (FakeableItem)item;
							if (fakeableItem.isFake())
								homepackbuzzStatsDelegator.newFenrevioAppFaked(fakeableItem);
							else {
								ComponentName cmpName = FakeableItemUtils.getAppComponentName(item);
								if (cmpName != null)
									homepackbuzzStatsDelegator.newFenrevioAppAlreadyInstalled(fakeableItem);
							}
							
							if (item instanceof ShortcutItem) {
								ShortcutItem shortcutItem = (ShortcutItem)item;
								boolean isApp = (shortcutItem.getComponentName() != null);
								if (isApp) {
									boolean fake = shortcutItem.isFake();
									
									if (item.getParent() instanceof Folder) {
										fenrevioRate.appCountInFolder++;
										if (fake)
											fenrevioRate.fakeAppCountInFolder++;
									} else {
										fenrevioRate.appCountInDesktop++;
										if (fake)
											fenrevioRate.fakeAppCountInDesktop++;
									}									
								}
							}
						}
					}
				});
			}
			return fenrevioRate;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}


	/**
	 * Records an activation for the package of each non-fake shortcut that has a component name.
	 * Two shortcuts to one package cause two calls, and errors are printed and swallowed.
	 */
	protected void saveActivationStats(List<AbsItem> addedDockItems, List<AbsItem> addedDesktopItems) {
		try {
			List<AbsItem> allItems = new ArrayList<AbsItem>();
			allItems.addAll(addedDockItems);
			allItems.addAll(addedDesktopItems);
			
			for (AbsItem testItem : allItems) {
				ModelTreeUtil.traverse(testItem, new ModelTreeUtil.OnTraverseListener() {
					@Override
					public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
						if (item instanceof ShortcutItem) {
							ShortcutItem shortcutItem = (ShortcutItem)item;
							if (!shortcutItem.isFake()) {
								ComponentName cn = shortcutItem.getComponentName();
								if (cn != null) {
									String packageName = cn.getPackageName();
									
									LauncherApplication.getInstance().getAppUsingStatsHelper().saveActivationStats(packageName);
								}
							}
						}
					}
				});
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected void updateMyIconFenrevioIds(List<AbsItem> addedDockItems,
			List<AbsItem> addedDesktopItems) {
		// Only numeric fenrevio ids are handled; any other id returns without touching icons.
		if (fenrevioId != null) {
			try {
				// The parsed value is discarded; the call only serves as the numeric check.
				Long.parseLong(fenrevioId);
			} catch (NumberFormatException ex) {
				return;
			}

			try {
				// A set, so a Uri shared by several added items is looked up and updated once.
				Set<Uri> iconUris = new HashSet<Uri>();
				Map<Long,Uri> iconUrisOfPanel = new HashMap<Long, Uri>();
				if (addedDockItems != null) {
					for (AbsItem item : addedDockItems)
						iconUris.addAll(IconUtils.collectIconUris(item));
				}

				if (addedDesktopItems != null) {
					LauncherApplication launcherApp = LauncherApplication.getInstance();
					ItemDao itemDao = launcherApp.getItemDao();

					for (AbsItem item : addedDesktopItems) {
						if (item instanceof Panel) {
							// Only panels whose my-icon is of the user type get their background
							// source info rewritten.
							Icon.MyIcon myicon = IconUtils.findMyIcon(item, ImageUris.userType);
							if (myicon != null) {
								BackgroundSourceInfo backgroundSourceInfo = null;
								// A local icon gets the "image" source and a fenrevio my-icon gets
								// "myicon" with the fenrevio id. Any other Uri leaves the panel's
								// source info unchanged.
								if(IconUtils.isImageUri(myicon.getUri())){
									backgroundSourceInfo 
										= new BackgroundSourceInfo(0, "image", null);
								}
								else if(IconUtils.isMyIconUri(myicon.getUri())){
									backgroundSourceInfo 
										= new BackgroundSourceInfo(0, "myicon", fenrevioId);
								}
								
								if(backgroundSourceInfo != null) {
									((Panel)item).setBackgroundSourceInfo(backgroundSourceInfo);
	
									// Only the backgroundSourceInfo field is written, leaving the
									// rest of the panel row as saved by mergeItemModels.
									itemDao.save(item, "backgroundSourceInfo");
								}
								
								iconUrisOfPanel.put(item.getId(), myicon.getUri());
							}
						}
						iconUris.addAll(IconUtils.collectIconUris(item));
					}
				}

				ImageDataDao dao = iconManager.getImageDataDao();
				for (Uri iconUri : iconUris) {
					
					String uriString = iconUri.toString();
					// The lookup uses the Uri with its query removed by iconManager, so a
					// query-carrying icon Uri still finds its stored row.
					uriString = iconManager.stripQuery(uriString);
					
					ImageData imageData = dao.findByUri(uriString);
					// Only rows of content type "myicon" are retagged with the fenrevio id as
					// their container name.
					if (imageData != null && imageData.getContentType().equals("myicon")) {
						imageData.setContainerName(fenrevioId);
						dao.update(imageData);
					}
				}
		} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Badge updates come first, then the view moves, then the display options. A throwable here is
	 * reported as a view-merge failure, but the model changes that run() committed are not undone.
	 */
	@Override
	public void onPostExecute(SequentialWorkExecuter.ExecuteContext executeContext) {
		try {
			handleManageInfobadgeItems();

			handleAddAndRemoveViews();

			saveWorkspaceDisplayOptions(selectedWorkspaceDisplayOptions);
		} catch (Throwable t) {
			executeContext.cancel(new FenrevioViewMergeFailedException(t));
		}
	}

	/**
	 * Keeps the order of searchSources and compares by equals(), with a linear scan per item. For
	 * example, sources {A,B,C} against {B} return {B} with findExist true and {A,C} with findExist
	 * false.
	 */
	protected List<AbsItem> getItemsByExistCondition(Iterable<AbsItem> searchSources, Iterable<AbsItem> compareItemList, boolean findExist) {
		List<AbsItem> itemList = new ArrayList<AbsItem>();

		for (AbsItem item : searchSources) {			
			boolean isExist = isExistItem(compareItemList, item);
			if ((findExist && isExist) || (!findExist && !isExist))
				itemList.add(item);	
		}

		return itemList;
	}

	private void prepareMergeItemViews(List<AbsItem> removedDockItems, List<AbsItem> removedDesktopItems, List<AbsItem> addedDockItems, List<AbsItem> addedDesktopItems) {
		// Both workspace views are required; if either is null no views are collected, and
		// handleAddAndRemoveViews then has nothing to do.
		if (originWorkspaceView != null && previewWorkspaceView != null) {
			DockView dockView = originWorkspaceView.getDockView();
			for (AbsItem item : removedDockItems) {
				// The origin views are found by their tag, which is the model item itself.
				View dockItemView = dockView.findViewWithTag(item);
				removedDockViews.add(dockItemView);
			}

			for (AbsItem item : addedDockItems) {
				View view = getViewByDockItem(item);
				addedDockViews.add(view);
			}

			DesktopView desktopView = originWorkspaceView.getDesktopView();
			for (AbsItem item : removedDesktopItems) {
				View desktopItemView = desktopView.findViewWithTag(item);
				removedDesktopViews.add(desktopItemView);
			}

			for (AbsItem item : addedDesktopItems) {
				View view = getViewByDesktopItem(item);
				addedDesktopViews.add(view);
			}
		}
	}

	private void handleAddAndRemoveViews() {
		if (originWorkspaceView != null && previewWorkspaceView != null) {
			DesktopView desktopView = originWorkspaceView.getDesktopView();
			DockView dockView = originWorkspaceView.getDockView();

			for (View view : removedDockViews) {
				dockView.removeView(view);
			}

			for (View view : addedDockViews) {
				// A View can have only one parent, so an added view taken from the preview
				// workspace is detached from it before it is added to the origin dock; addView
				// would throw otherwise.
				if (view.getParent() != null) {
					ViewGroup vg = (ViewGroup)view.getParent();
					vg.removeView(view);
				}
				dockView.addView(view);
			}

			for (View view : removedDesktopViews) {
				desktopView.removeView(view);
			}

			for (View view : addedDesktopViews) {
				// Same detach step as for the dock, for desktop panel views taken from the
				// preview.
				if (view.getParent() != null) {
					ViewGroup vg = (ViewGroup)view.getParent();
					vg.removeView(view);
				}
				desktopView.addView(view);
			}
		}
	}

	private View getViewByDockItem(AbsItem dockItem) {
		DockView dockView = (previewWorkspaceView != null ? previewWorkspaceView.getDockView() : null);
		// Reuses the preview's existing view for the item when a preview dock view exists;
		// otherwise it builds a new view through the origin dock view.
		return (dockView != null ? dockView.findViewWithTag(dockItem) : originWorkspaceView.getDockView().createItemView(dockItem));
	}

	private View getViewByDesktopItem(AbsItem desktopItem) {
		DesktopView desktopView = (previewWorkspaceView != null ? previewWorkspaceView.getDesktopView() : null);
		View view = null;
		if (desktopView != null)
			view = desktopView.findViewWithTag(desktopItem);
		else {
			// This fallback assumes every added desktop item is a Panel whose children are
			// CellItems; it builds the panel view and then one item view per child.
			Panel panel = (Panel)desktopItem;
			DesktopView originDesktopView = originWorkspaceView.getDesktopView();
			view = originDesktopView.createPanelView(panel);

			for (AbsItem item : panel.children()) {
				View itemView = originDesktopView.createItemView((CellItem)item);
				((DesktopPanelView)view).addView(itemView);
			}
		}

		return view;
	}

	protected Workspace mergeItemModels(List<AbsItem> removedDockItems,
			List<AbsItem> removedDesktopItems,
			List<AbsItem> addedDockItems,
			List<AbsItem> addedDesktopItems) {

		LauncherApplication launcherApp = LauncherApplication.getInstance();
		ItemDao itemDao = launcherApp.getItemDao();
		Dock dock = originWorkspace.getDock();
		Desktop desktop = originWorkspace.getDesktop();
		
		// The desktop and dock containers are saved before any child is deleted, re-ordered or
		// added.
		itemDao.save(desktop);
		itemDao.save(dock);
		
		if (removedDockItems != null) {
			for (AbsItem item : removedDockItems) {
				// Removed items are deleted through the application together with the widget host.
				launcherApp.deleteItem(item, appWidgetHost);
			}
		}
		
		for (AbsItem item : dock.children()) {
			// delete 된 아이템에 대한 save 처리는 안한다.
			if (item.getId() != -1L)
				itemDao.save(item, "order");
		}
		
		if (addedDockItems != null) {
			for (AbsItem item : addedDockItems) {
				// Each added item is detached from the new workspace and attached to the live dock
				// before it is saved, so the saved rows belong to the origin containers.
				addModelToNewContainer(dock, item);
				saveItemToDao(itemDao, item);
			}
		}

		if (removedDesktopItems != null) {
			for (AbsItem item : removedDesktopItems) {
				launcherApp.deleteItem(item, appWidgetHost);
			}
		}
		
		for (AbsItem item : desktop.children()) {
			// delete 된 아이템에 대한 save 처리는 안한다.
			if (item.getId() != -1L) {
				itemDao.save(item, "order");
			}
		}

		if (addedDesktopItems != null) {
			// Mock backgrounds must become persisted my-icons before saveItemToDao runs, so the
			// saved panels reference a stored file rather than an in-memory bitmap.
			checkAndChangeMockPanelBgIcon(addedDesktopItems);
			
			for (AbsItem item : addedDesktopItems) {
				addModelToNewContainer(desktop, item);
				saveItemToDao(itemDao, item);
			}
		}
		
		// The lists are recorded here but applied to the badge controller only in onPostExecute().
		if (removedDockItems != null)
			infoBadgeRemovedItems.addAll(removedDockItems);
		
		if (removedDesktopItems != null)
			infoBadgeRemovedItems.addAll(removedDesktopItems);
		
		if (addedDockItems != null)
			infoBadgeAddedItems.addAll(addedDockItems);
		
		if (addedDesktopItems != null)
			infoBadgeAddedItems.addAll(addedDesktopItems);
		
		return originWorkspace;
	}
	
	/**
	 * Panels whose CroppedBitmapIcon shares the same createdAt share one saved file. Example:
	 * three panels with createdAt 5, 5 and 7 give two files, and both panels with 5 get the same
	 * MyIcon Uri.
	 */
	protected void checkAndChangeMockPanelBgIcon(List<AbsItem> items) {
		Map<Long, CroppedBitmapIcon> mockIcons = new HashMap<Long, CroppedBitmapIcon>();
		List<Panel> mockIconPanelList = new ArrayList<Panel>();
		
		// panel background 에 WallpaperMockPanelBgIcon 이 있는지 확인한다.
		for (AbsItem item : items) {
			if (item instanceof Panel) {
				Panel panel = (Panel)item;
				Icon bgIcon = panel.getBackground();
				if (bgIcon instanceof CroppedBitmapIcon) {
					mockIconPanelList.add(panel);
					CroppedBitmapIcon mockBgIcon = (CroppedBitmapIcon)bgIcon;
					mockIcons.put(mockBgIcon.createdAt, mockBgIcon);
				}
			}
		}
		
		Map<Long, Uri> addedUriMap = new HashMap<Long, Uri>();
		
		// WallpaperMockPanelBgIcon 의 이미지를 영구적으로 사용하기 위해 내부파일로 저장한다.
		for (CroppedBitmapIcon bgIcon : mockIcons.values()) {
			Bitmap bitmap = bgIcon.bitmap;
			try {
				Uri addedUri = iconManager.addLocalMyIconFromBitmap(ImageUris.userType, bitmap);
				addedUriMap.put(bgIcon.createdAt, addedUri);
			} catch (IOException e) {
				// The IOException is rethrown unchecked. In run() it becomes a model-merge
				// failure, and the transaction rolls back.
				throw new RuntimeException(e);
			}			
		}
		
		// 저장된 이미지의 MyIcon 으로 교체한다.
		for (Panel panel : mockIconPanelList) {
			Icon bgIcon = panel.getBackground();
			// The check is repeated because only panels found to have a CroppedBitmapIcon were
			// listed; the cast below relies on it.
			if (bgIcon instanceof CroppedBitmapIcon) {
				CroppedBitmapIcon mockBgIcon = (CroppedBitmapIcon)panel.getBackground();
				long id = mockBgIcon.createdAt;
				
				Icon.MyIcon myicon = new Icon.MyIcon(addedUriMap.get(id));
				panel.setBackground(myicon);
			}
		}
	}
	

	protected void addModelToNewContainer(ItemContainer targetContainer, AbsItem newItem) {
		// The item is detached from its old container first, so it is never a child of two
		// containers at once.
		ItemContainer container = newItem.getParent();
		if(container != null) container.removeChild(newItem);
		targetContainer.addChild(newItem);
	}

	protected void saveItemToDao(final ItemDao itemDao, AbsItem item) {
		ModelTreeUtil.traverse(item, new ModelTreeUtil.OnTraverseListener() {
			@Override
			public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
				// Every node that traverse visits gets id -1 before it is saved, discarding
				// whatever id it carried from the new workspace.
				item.setId(-1L);
				itemDao.save(item);
			}
		});
	}

	private boolean isExistItem(Iterable<AbsItem>  searchPool, AbsItem item) {
		for (AbsItem curItem : searchPool) {
			if (curItem.equals(item))
				return true;
		}
		return false;
	}

	/**
	 * Filters the incoming fake-package list and stores only the entries that the merged workspace
	 * actually uses as fake items. systemAppPackageNames must be set whenever newFakePackageDatas
	 * is non-null.
	 */
	protected void validateFakePackageDatas(Workspace mergedWorkspace) {
		if (newFakePackageDatas == null)
			return;

		// Removing inside the for-each is followed at once by break, so that loop ends before
		// iterating again; only the first entry matching each system package is removed.
		for (String systemAppPackage : systemAppPackageNames) {
			for (FakePackageData data : newFakePackageDatas) {
				if (data.getPackageName().equals(systemAppPackage)) {
					newFakePackageDatas.remove(data);
					break;
				}
			}
		}

		List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);

		int fakePackageDataLength = newFakePackageDatas.size();
		// The loop runs backwards so that remove(i) shifts only indices already visited.
		for (int i = fakePackageDataLength - 1; i >= 0; i--) {
			FakePackageData data = newFakePackageDatas.get(i);
			for (PackageInfo pi : packageInfoList) {
				if (data.getPackageName().equals(pi.packageName)) {
					newFakePackageDatas.remove(i);
					break;
				}
			}
		}

		// Stored fake rows are deleted for every installed package, whether or not it appears in
		// the incoming list.
		for (PackageInfo pi : packageInfoList) {
			FakePackageDataDao dao = LauncherApplication.getInstance().getFakePackageDataDao();
			dao.delete(pi.packageName);
		}


		// Keyed by package name, so the first matching entry per package is kept no matter how
		// many fake items share it.
		final Map<String, FakePackageData> checkedFakePackageDatas = new HashMap<String, FakePackageData>();

		ModelTreeUtil.traverse(mergedWorkspace, new ModelTreeUtil.OnTraverseListener() {
			@Override
			public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
				if(FakeableItemUtils.isFake(item)) {
					String appPackageName = FakeableItemUtils.getFakeItemAppPackageName(item);
					if (appPackageName != null)
						collectNewFakedPackageNames(appPackageName, checkedFakePackageDatas);
				}
			}

			private void collectNewFakedPackageNames(String packageName, Map<String, FakePackageData> checkedFakePackageDatas) {
				if (checkedFakePackageDatas.containsKey(packageName))
					return;

				for (FakePackageData fakePackageData : newFakePackageDatas) {
					if (fakePackageData.getPackageName().equals(packageName)) {
						checkedFakePackageDatas.put(packageName, fakePackageData);
						return;
					}
				}
			}
		});

		saveFakePackageDataSet(checkedFakePackageDatas.values());
	}

	private void saveFakePackageDataSet(Iterable<FakePackageData> data) {
		FakePackageDataDao dao = LauncherApplication.getInstance().getFakePackageDataDao();

		// Existing rows are left untouched; only packages with no stored row are added.
		for (FakePackageData fakeData : data) {
			FakePackageData existingData = dao.findOne(fakeData.getPackageName());
			if (existingData == null)
				dao.add(fakeData);
		}
	}

	private void saveWorkspaceDisplayOptions(WorkspaceDisplayOptions opts) {
		opts.saveToPrefs(context);
	}

	protected void applyWallpaper() {
		// The wallpaper is set only for display mode 0, and only when a bitmap was supplied. This
		// requires setWorkspaceDisplayOptions to have been called.
		if (selectedWorkspaceDisplayOptions.getDisplayMode() == 0) {
			if(newWallpaperBitmap != null) {
				try {
					WallpaperManager.getInstance(context).setBitmap(newWallpaperBitmap);
				} catch (IOException e) {
					LauncherUtils.showToast(context, R.string.error_msg_import_fenrevio_set_wallpaper_failed);
				}
			}
		}
	}

	/**
	 * Visits the removed items first, then the added ones, handing each BadgeItem to the
	 * controller with its container type. Nothing happens when the application has no controller.
	 */
	private void handleManageInfobadgeItems() {
		final InfoBadgeViewModelController infoBadgeController 
			= LauncherApplication.getInstance().getInfoBadgeViewModelController();
		
		if(infoBadgeController != null) {
			for(AbsItem targetItem : infoBadgeRemovedItems) {
				ModelTreeUtil.traverse(targetItem, new ModelTreeUtil.OnTraverseListener() {
					@Override
					public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
						// ItemContainer 자체는 제외하고 내부 BadgeItem 만 처리한다.
						if (item instanceof BadgeItem && !(item instanceof ItemContainer)) {
							InfoBadgeViewModelController.ContainerType type = InfoBadgeViewModelController.ContainerType.getItemContainerType(item);
							infoBadgeController.removeItem(type, item);
						}
					}
				});
			}
			
			for(AbsItem targetItem : infoBadgeAddedItems) {
				ModelTreeUtil.traverse(targetItem, new ModelTreeUtil.OnTraverseListener() {
					@Override
					public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
						// ItemContainer 자체는 제외하고 내부 BadgeItem 만 처리한다.
						if (item instanceof BadgeItem && !(item instanceof ItemContainer)) {
							InfoBadgeViewModelController.ContainerType type = InfoBadgeViewModelController.ContainerType.getItemContainerType(item);
							infoBadgeController.addItem(type, item);
						}
					}
				});
			}
		}
	}
}
