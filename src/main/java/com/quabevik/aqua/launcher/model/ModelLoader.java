/*
 * Loads the launcher's stored item tree through ItemDao and reconciles it with the installed
 * launchable apps. In loadAllAppItems, installed non-hidden components go into an ordered map;
 * during per-item reconciliation each matched component is taken out, duplicates and apps that are
 * neither listed nor system apps are deleted, and the components left over become new
 * ApplicationItems packed into grid-sized panels. The parent field remembers the panel last seen
 * across load callbacks and is reset at the start of each run. Favorite and floating lists load
 * one level deep and are either seeded with predefined entries when empty or pruned of entries
 * whose app data is gone. loadAllAppItems, loadFavoriteItems, loadFloatingItems and
 * loadItemAllDescendents are synchronized on the instance.
 */
package com.quabevik.aqua.launcher.model;

import app.ads.LauncherIntents;
import app.cache.SystemUtil;
import app.display.HiddenAppsProvider;
import logging.ErrorLogger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.loader.ItemChunkListener;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.converter.ItemModelConverter;
import com.quabevik.aqua.launcher.model.converter.YahooJPWebShortcutConverter;
import com.quabevik.aqua.launcher.model.dao.ItemDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ModelLoader {
	@SuppressWarnings("unused")
	private static final boolean DEBUG = true;
	@SuppressWarnings("unused")
	private static final String TAG = "ModelLoader";

	/**
	 * A predefined favorite: the component to look for among installed apps, plus an optional
	 * converter that builds a substitute item when that component is not placed.
	 */
	public class FavoritePredefinedInfo {
		private ComponentName cmpName;
		private ItemModelConverter modelConverter;
		
		public FavoritePredefinedInfo(ComponentName cmpName) {
			this(cmpName, null);
		}
		
		public FavoritePredefinedInfo(ComponentName cmpName, ItemModelConverter modelConverter) {
			this.cmpName = cmpName;
			this.modelConverter = modelConverter;
		}
		
		public ComponentName getCmpName() {
			return cmpName;
		}
		
		public ItemModelConverter getModelConverter() {
			return modelConverter;
		}
	}
	
	private ItemDao itemDao;
	/**
	 * Panel last seen while loading all-apps items; shared between applyAppItemWithPanel calls and
	 * cleared at the start of loadAllAppItems.
	 */
	private ItemContainer parent;
	
	public ModelLoader(ItemDao itemDao) {
		this.itemDao = itemDao;
	}
	
	/**
	 * Handles one stored all-apps item. Panels are only recorded in allPanels. An ApplicationItem
	 * whose component is already in applicationItems is a duplicate and goes through
	 * removeDuplicatedApp; otherwise it is recorded, and if hiddenComponentMap still held its
	 * component that entry is consumed so no second item is created for it later, while a
	 * component absent from that map and not a system app has its item removed and deleted.
	 * Progress counts only matched first occurrences.
	 */
	private void applyAppItemWithPanel(Map<String, Panel> allPanels, Map<ComponentName, ApplicationItem> applicationItems, Map<ComponentName, ResolveInfo> hiddenComponentMap, PackageManager pm, LoaderContext loaderContext, LoaderListener<AbsItem> loaderListener, LoaderContext parentLoaderContext, AbsItem item) {
		if (item instanceof Panel) {
			allPanels.put(item.toString(), (Panel) item);
			return;
		}
		
		if (item instanceof ApplicationItem) {
			ApplicationItem appItem = (ApplicationItem)item;
			ComponentName cmpName = appItem.getComponentName();
			
			// If the older item was the one deleted, the new one takes its place in the map;
			// either way a duplicate skips panel tracking.
			if (applicationItems.get(cmpName) != null) {
				ApplicationItem oldInstalledApp = applicationItems.get(cmpName);
				// remove duplicated apps
				if(removeDuplicatedApp(appItem, oldInstalledApp) == oldInstalledApp) {
					applicationItems.put(cmpName, appItem);
				}
				return;
			} else {
				applicationItems.put(cmpName, appItem);
				
				if (hiddenComponentMap.remove(cmpName) != null) {
					if (appItem.isUpdateAppTitle()) {
						appItem.setAppTitle(appItem.getTitle());
						itemDao.save(appItem, "appTitle");
					}					
				} else {
					if (!SystemUtil.isSystemApp(pm, cmpName)) {
						// The item is already attached when it reaches here from
						// loadItemAllDescendents, so its parent is non-null.
						appItem.getParent().removeChild(appItem);
						itemDao.delete(appItem);
						return;
					}					
				}
				
				loaderContext.progress(1);
			}
		}
		
		// When an item belongs to a different panel than the remembered one, the remembered panel
		// leaves allPanels and is reported to the listener, but only if other panels remain in the
		// map; a panel removed here is not reported again at the end of loadAllAppItems. The
		// switch and the report both happen only when a listener is given, and a cancellation seen
		// on loaderContext is copied to parentLoaderContext.
		if (item.getParent() instanceof Panel) {
			if (this.parent == null) {
				this.parent = item.getParent();
			}
			
			if (this.parent != item.getParent()) {
				if (loaderListener != null) {
					Panel panel = allPanels.remove(this.parent.toString());
					if (allPanels.size() != 0) {
						loaderListener.onLoadItem(loaderContext, panel);
					}
					
					this.parent = item.getParent();
					if (loaderContext.isCancelled()) {
						parentLoaderContext.cancelLoading();
					}
				}
			}
		}
	}
	
	/**
	 * Same reconciliation as applyAppItemWithPanel for one ApplicationItem, without panel tracking
	 * or progress; other item types are ignored.
	 */
	private void applyAppItem(Map<ComponentName, ApplicationItem> applicationItems, Map<ComponentName, ResolveInfo> hiddenComponentMap, PackageManager pm, LoaderContext loaderContext, AbsItem item) {
		if (item instanceof ApplicationItem) {
			ApplicationItem appItem = (ApplicationItem)item;
			ComponentName cmpName = appItem.getComponentName();
			
			if (applicationItems.get(cmpName) != null) {
				ApplicationItem oldInstalledApp = applicationItems.get(cmpName);
				// remove duplicated apps
				if(removeDuplicatedApp(appItem, oldInstalledApp) == oldInstalledApp) {
					applicationItems.put(cmpName, appItem);
				}
			} else {
				applicationItems.put(cmpName, appItem);
				
				if (hiddenComponentMap.remove(cmpName) != null) {
					if (appItem.isUpdateAppTitle()) {
						appItem.setAppTitle(appItem.getTitle());
						itemDao.save(appItem, "appTitle");
					}					
				} else {
					if (!SystemUtil.isSystemApp(pm, cmpName)) {
						appItem.getParent().removeChild(appItem);
						itemDao.delete(appItem);
					}
				}
			}
		}
	}
	
	/**
	 * Deletes one of two items for the same component and returns it. A copy outside any folder is
	 * preferred, the new one checked first: new outside a folder deletes the new one, new in a
	 * folder with old outside deletes the old one, and both in folders deletes the new one.
	 */
	private ApplicationItem removeDuplicatedApp(ApplicationItem newInstallApp, ApplicationItem oldInstallApp) {
		ApplicationItem duplicatedApp = null;
		
		// if a duplicate is outside a folder, delete that one
		if (!(newInstallApp.getParent() instanceof Folder)) {
			duplicatedApp = newInstallApp;
		} else if (!(oldInstallApp.getParent() instanceof Folder)) {
			duplicatedApp = oldInstallApp;
		}
		
		// both are in folder, delete one shortcut
		if (duplicatedApp == null) {
			duplicatedApp = newInstallApp;
		}
		
		ItemContainer parent = duplicatedApp.getParent();
		if (parent != null) {
			parent.removeChild(duplicatedApp);
		}
		itemDao.delete(duplicatedApp);
		
		return duplicatedApp;
	}
	
	public ItemDao getItemDao() {
		return itemDao;
	}
	
	/**
	 * load all apps
	 */
	public synchronized boolean loadAllAppItems(List<ResolveInfo> applications, AllApps allApps, HiddenAllApps hiddenAllApps, Context context, ApplicationDataCache applicationDataCache, LoaderListener<AbsItem> loaderListener) {
		Map<ComponentName, ApplicationItem> applicationItems = new HashMap<ComponentName, ApplicationItem>();
		PackageManager pm = context.getPackageManager();
		
		// Sorting by display name before filling the LinkedHashMap makes new apps get appended in
		// that order.
		Collections.sort(applications, new ResolveInfo.DisplayNameComparator(pm));
		
		// all apps
		Map<ComponentName, ResolveInfo> stringResolveInfoMap = new LinkedHashMap<ComponentName, ResolveInfo>();
		
		Collection<ComponentName> hiddenComponents = null;
		HiddenAppsProvider iHomeSettings = LauncherApplication.getInstance2().getControllerLoader().getHiddenAppsProvider();
		if (iHomeSettings != null) {
			hiddenComponents = iHomeSettings.getHiddenComponents(context);
		}

		for (ResolveInfo resolveInfo : applications) {
			String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			String className = resolveInfo.activityInfo.name;
			ComponentName cmpName = new ComponentName(packageName, className);
			
			// Only components absent from the hidden list enter the map. With no provider, nothing
			// is hidden.
			if (hiddenComponents == null || !hiddenComponents.contains(cmpName)) {
				stringResolveInfoMap.put(cmpName, resolveInfo);
			}
		}
		
		// load apps
		LoaderContext loaderContext = new LoaderContext();
		// The maximum counts every resolved activity, hidden ones included.
		loaderContext.setProgressMax(applications.size());
		
		Map<String, Panel> allPanels = new HashMap<String, Panel>();
		// Reset so panel tracking does not start from a panel of an earlier run.
		this.parent = null;
		// All-apps items load with all their descendants, while hiddenAllApps loads only its
		// direct children.
		loadItemAllDescendents(allApps, new LoadItemListener(this, allPanels, applicationItems, stringResolveInfoMap, pm, loaderContext, loaderListener));
		loadItemChildren(hiddenAllApps,new ItemChunkListener(this, applicationItems, stringResolveInfoMap, pm, 1));
		
		// Cancellation is checked only after both loads have finished.
		if (loaderContext.isCancelled())
			return false;
		
		// add new installed app items
		int gridNumXCells = LauncherPrefsKeys.ALLAPPS_GRID_NUM_X_CELLS.getValue(context);
		int gridNumYCells = LauncherPrefsKeys.ALLAPPS_GRID_NUM_Y_CELLS.getValue(context);
		
		Panel curPanel = null;
		// New apps keep filling the last existing child, which must be a Panel; an empty all-apps
		// list gets a fresh panel that is saved and registered in allPanels.
		if (allApps.getChildCount() != 0) {
			curPanel = (Panel)allApps.getChildAt(allApps.getChildCount() - 1);
		} else {
			curPanel = new Panel();
			curPanel.setGridSize(gridNumXCells, gridNumYCells);
			allApps.addChild(curPanel);
			itemDao.save(curPanel);
			allPanels.put(curPanel.toString(), curPanel);
		}
		
		// Whatever components remain in stringResolveInfoMap after loading are copied out, and
		// each gets a new ApplicationItem below.
		List<ComponentName> hiddenComponentList = new ArrayList<ComponentName>();
		for (ComponentName tmpComponentName : stringResolveInfoMap.keySet()) {
			hiddenComponentList.add(tmpComponentName);
		}
		
		// When loading collected no application items, the full list of remaining components is
		// handed to the hidden-apps provider, if one exists.
		if (applicationItems.size() == 0) {
			HiddenAppsProvider iHomeSettingss = LauncherApplication.getInstance2().getControllerLoader().getHiddenAppsProvider();
			if (iHomeSettingss != null)
				iHomeSettingss.saveInitialComponents(context, hiddenComponentList);

		} 

		for (ComponentName componentName : hiddenComponentList) {
			//had installed app, then add to all apps
			ApplicationItem appItem = new ApplicationItem();
			
			ApplicationData appData = applicationDataCache.get(componentName, 1);
			// Components the cache cannot describe are skipped and get no item.
			if (appData == null)
				continue;
			 
			appItem.setApplicationData(appData);
			appItem.setAppTitle(appData.getTitle());
			
			// A panel holds gridNumXCells * gridNumYCells items; with a 4 by 5 grid the 21st app
			// finds 20 children, so the full panel is reported and dropped from allPanels, and a
			// new panel takes the app.
			if (curPanel.getChildCount() < gridNumXCells * gridNumYCells) {
				curPanel.addChild(appItem);
			} else {
				Panel oldPanel = allPanels.remove(curPanel.toString());
				if (oldPanel != null && loaderListener != null) {
					loaderListener.onLoadItem(loaderContext, oldPanel);
					
					if (loaderContext.isCancelled())
						return false;
				}
				
				curPanel = new Panel();
				curPanel.setGridSize(gridNumXCells, gridNumYCells);
				allApps.addChild(curPanel);
				// The new panel is attached and saved before the app is added, so the container id
				// the app copies in addChild is read after the save.
				itemDao.save(curPanel);
				curPanel.addChild(appItem);
				allPanels.put(curPanel.toString(), curPanel);
			}
			
			itemDao.save(appItem);
			// Deletes the record stored under this package name in the fake package data store.
			LauncherApplication.getInstance2().getFakePackageDataDao().delete(appItem.getComponentName().getPackageName());
			loaderContext.progress(1);
			
			if (loaderListener != null) {
				loaderListener.onLoadItem(loaderContext, appItem);
				
				if (loaderContext.isCancelled())
					return false;
			}
		}
		
		// remove empty panels
		for (Panel panel : allApps.children(Panel.class)) {
			if (panel.getChildCount() == 0) {
				allApps.removeChild(panel);
				itemDao.delete(panel);
				allPanels.remove(panel.toString());
			}
		}
		
		// Panels still in allPanels were not reported during loading and are reported now; the
		// method returns true only when no cancellation was seen.
		Collection<Panel> allPanel = allPanels.values();
		for (Panel panel : allPanel) {
			if (loaderListener != null) {
				loaderListener.onLoadItem(loaderContext, panel);
				if (loaderContext.isCancelled())
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * load favorite launcher apps
	 */
	public synchronized void loadFavoriteItems(Context context, List<ResolveInfo> applications, FavoriteApps favoriteLauncherApps, ApplicationDataCache applicationDataCache) {
		// Favorites are flat: only direct children are loaded.
		loadItemChildren(favoriteLauncherApps, null);
		
		if (favoriteLauncherApps.getChildCount() == 0) {
			// first initial
			boolean firstLoad = !LauncherPrefsKeys.FAVORITE_APP_INITIAL_FILLED.getValue(context);					
			// Seeding happens once: when the list is empty and the filled flag is already set,
			// nothing is added.
			if (firstLoad) {				
				List<FavoritePredefinedInfo> predefined = getPredefinedFavoriteApps(context);
				
				// Entries are added in the sorted order of applications, not in predefined order;
				// a missing cache entry keeps the predefined entry for the converter pass.
				for (ResolveInfo resolveInfo : applications) {
					String pkg = resolveInfo.activityInfo.applicationInfo.packageName;
					String cls = resolveInfo.activityInfo.name;
					
					ComponentName componentName = new ComponentName(pkg, cls);
					for (FavoritePredefinedInfo preInfo : predefined) {
						ComponentName cmp = preInfo.getCmpName();
						if (componentName.equals(cmp)) {
							ApplicationData appData = applicationDataCache.get(cmp, 1);
							if (appData == null)
								continue;
							
							ShortcutItem shortcutItem = new ShortcutItem();
							shortcutItem.setApplicationData(appData);
							
							shortcutItem.setOriginalTitle(appData.getTitle());
							favoriteLauncherApps.addChild(shortcutItem);
							// Removing from predefined while iterating over it is followed at once
							// by break, so the iterator is never advanced after the change.
							predefined.remove(preInfo);

							break;
						}
					}
				}
				
				// Predefined entries left unmatched fall back to their converter; entries without
				// one, and converters returning null, add nothing.
				for (FavoritePredefinedInfo preInfo : predefined) {
					ItemModelConverter modelConverter = preInfo.getModelConverter();
					if (modelConverter == null)
						continue;
					
					AbsItem fakeItem = modelConverter.createNew(LauncherApplication.getInstance2());
					if (fakeItem == null)
						continue;
					
					favoriteLauncherApps.addChild(fakeItem);
				}
				
				for (AbsItem item : favoriteLauncherApps.children(AbsItem.class))
					itemDao.save(item);
					
				LauncherPrefsKeys.FAVORITE_APP_INITIAL_FILLED.setValue(context, true);
			}
		} else {
			// Invalid favorites are collected first and removed afterwards. A ShortcutItem is
			// valid when the cache has data for exactly its component, a ShortcutItem with no
			// component is kept, and any other item type is removed.
			List<AbsItem> invalidItemList = new ArrayList<AbsItem>();
			for (AbsItem item : favoriteLauncherApps.children(AbsItem.class)) {
				ComponentName componentName = null;
				if (item instanceof ShortcutItem) {
					componentName = ((ShortcutItem)item).getComponentName();
					
					if (componentName != null) {
						ApplicationData appData = applicationDataCache.get(componentName, 1);
						if (appData == null || !appData.getComponentName().equals(componentName)) {
							invalidItemList.add(item);
						} else {
							continue;
						}
					}
				} else {
					invalidItemList.add(item);
				}
			}
			
			if (!invalidItemList.isEmpty()) {
				for (AbsItem item : invalidItemList) {
					favoriteLauncherApps.removeChild(item);
					itemDao.delete(item);
				}				
			}
		}
	}
	
	/**
	 * load floating apps
	 */
	public synchronized void loadFloatingItems(Context context, FloatingLauncherApps floatingLauncherApps, ApplicationDataCache applicationDataCache) {
		loadItemChildren(floatingLauncherApps, null);
		
		// Unlike favorites, the floating list is seeded whenever it is empty; the filled flag is
		// written but not read here.
		if (floatingLauncherApps.getChildCount() == 0) {			
			List<ShortcutItem> predefined = getPredefinedFloatingItems(context);
			
			for (ShortcutItem item : predefined) {
				floatingLauncherApps.addChild(item);
			}
			
			predefined.clear();
			
			for (AbsItem item : floatingLauncherApps.children(AbsItem.class))
				itemDao.save(item);
			
			LauncherPrefsKeys.FLOATING_APP_INITIAL_FILLED.setValue(context, true);
		} else {
			// Application shortcuts are checked by exact component, other shortcuts by whether any
			// app data exists for the package of their original intent's component; shortcuts
			// whose intent or component is null, such as the search and decoration entries built
			// from an action alone, are kept, and non-shortcut items are removed.
			List<AbsItem> invalidItemList = new ArrayList<AbsItem>();
			for (AbsItem item : floatingLauncherApps.children(AbsItem.class)) {
				ComponentName componentName = null;
				if (item instanceof ShortcutItem && ((ShortcutItem)item).isApplication()) {
					componentName = ((ShortcutItem)item).getComponentName();
					if (componentName != null) {
						ApplicationData appData = applicationDataCache.get(componentName, 1);
						if (appData == null || !appData.getComponentName().equals(componentName)) {
							invalidItemList.add(item);
						} else {
							continue;
						}
					}
				} else if (item instanceof ShortcutItem) {
					Intent originalIntent = ((ShortcutItem)item).getOriginalIntent();
					if (originalIntent != null) {
						componentName = originalIntent.getComponent();
						if (componentName != null) {
							List<ApplicationData> appDataList = applicationDataCache.getAppDataListByPackageName(componentName.getPackageName(), 1);
							if (appDataList == null || appDataList.isEmpty()) {
								invalidItemList.add(item);
							} else {
								continue;
							}
						}
					}
				} else {
					invalidItemList.add(item);
				}
			}
			
			if (!invalidItemList.isEmpty()) {
				for (AbsItem item : invalidItemList) {
					floatingLauncherApps.removeChild(item);
					itemDao.delete(item);
				}				
			}
		}
	}
	
	/**
	 * load all descendant items recursively
	 */
	public synchronized void loadItemAllDescendents(ItemContainer rootContainer, LoaderListener<AbsItem> loaderListener) {
		// Loads the direct children of rootContainer and recurses into each loaded container only
		// after this query has delivered all its items; the nested call reenters this synchronized
		// method on the same lock, which Java permits.
		final List<ItemContainer> loadedContainers = new ArrayList<ItemContainer>();		
		itemDao.query().containerId(rootContainer.getId()).load(new LoaderListener<AbsItem>() {
			public void onLoadItem(LoaderContext context, AbsItem item) {
				// Attaching before the listener runs lets the listener rely on getParent and
				// removeChild.
				rootContainer.addChild(item);
				
				if (loaderListener != null) {
					loaderListener.onLoadItem(context, item);
				}
				
				if (item instanceof ItemContainer) {
					loadedContainers.add((ItemContainer)item);
				}
			}
		});
		
		for (ItemContainer container : loadedContainers) {
			loadItemAllDescendents(container, loaderListener);
		}
	}
	
	/**
	 * Loads only the direct children of rootContainer, attaching each before passing it on; unlike
	 * the recursive loader it is not synchronized.
	 */
	public <T extends AbsItem> void loadItemChildren(ItemContainer rootContainer, LoaderListener<T> loaderListener) {
		itemDao.query().containerId(rootContainer.getId()).load(new LoaderListener<T>() {
			public void onLoadItem(LoaderContext context, T item) {
				rootContainer.addChild(item);
				
				if (loaderListener != null) {
					loaderListener.onLoadItem(context, item);
				}
			}
		});
	}

	/**
	 * Predefined favorites in a fixed order, only the first carrying a converter; camera and store
	 * activities are looked up by kind, and a lookup that throws or finds nothing just leaves that
	 * entry out.
	 */
	private List<FavoritePredefinedInfo> getPredefinedFavoriteApps(Context context) {
		List<FavoritePredefinedInfo> predefined = new ArrayList<FavoritePredefinedInfo>();
		
		predefined.add(new FavoritePredefinedInfo(new ComponentName("jp.co.weltalin.android.yjtop", "jp.co.weltalin.android.yjtop.YJTopActivity"), new YahooJPWebShortcutConverter()));
		predefined.add(new FavoritePredefinedInfo(new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.SplashActivity")));
		predefined.add(new FavoritePredefinedInfo(new ComponentName("com.twitter.android", "com.twitter.android.StartActivity")));
		predefined.add(new FavoritePredefinedInfo(new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity")));
		
		try {
			ComponentName cameraActivity = FakeItemData.SystemAppKind.findLauncherActivityFromKind(LauncherApplication.getInstance2().getPackageManager(), FakeItemData.SystemAppKind.CAMERA);
			if (cameraActivity != null)
				predefined.add(new FavoritePredefinedInfo(cameraActivity));
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		
		try {
			ComponentName playStoreAppActivity = FakeItemData.SystemAppKind.findLauncherActivityFromKind(LauncherApplication.getInstance2().getPackageManager(), FakeItemData.SystemAppKind.PLAYSTORE);
			if (playStoreAppActivity != null)
				predefined.add(new FavoritePredefinedInfo(playStoreAppActivity));
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		
		return predefined;
	}
	
	private List<ShortcutItem> getPredefinedFloatingItems(Context context) {
		List<ShortcutItem> predefined = new ArrayList<ShortcutItem>();
		
		// Throws NullPointerException when no intent controller can be created, before any item is
		// built.
		Objects.requireNonNull(LauncherApplication.getInstance2().getControllerLoader().createIntentController());
		
		Intent helpIntent = LauncherIntents.createViewIntent("https://support.example/guide/s/");

		predefined.add(getPredefinedFloatingItem(context, R.drawable.floating_icon_search, new Intent("com.quabevik.aqua.launcher.home.intent.action.LAUNCH_SEARCH").addCategory("com.quabevik.aqua.launcher.home.intent.category.PREDEFINED_SHORTCUT"), R.string.floating_predefined_item_search));
		predefined.add(getPredefinedFloatingItem(context, R.drawable.floating_icon_theme, new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_FLOATING_DECORATION").addCategory("com.quabevik.aqua.launcher.home.intent.category.PREDEFINED_SHORTCUT"), R.string.floating_predefined_item_floating_decoration));
		predefined.add(getPredefinedFloatingItem(context, R.drawable.floating_icon_help, helpIntent, R.string.help_category_beginners_guide));
		
		// The app shortcut is added only when the cache has data for its component.
		ShortcutItem shortcutItem = getPredefinedFloatingItem(context, new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.SplashActivity"));
		if (shortcutItem != null)
			predefined.add(shortcutItem);
		
		return predefined;
	}
	
	/**
	 * Builds a shortcut from an icon resource, an intent and a title resource; it carries no
	 * application data.
	 */
	private ShortcutItem getPredefinedFloatingItem(Context context, int iconId, Intent intent, int titleId) {
		ShortcutItem shortcutItem = new ShortcutItem();
		shortcutItem.setOriginalIcon(new Icon.ResourceIcon(context, iconId));
		shortcutItem.setOriginalIntent(intent);
		shortcutItem.setOriginalTitle(context.getResources().getString(titleId));
		
		return shortcutItem;
	}

	/**
	 * Returns null when the application data cache has nothing for the component.
	 */
	private ShortcutItem getPredefinedFloatingItem(Context context, ComponentName componentName) {
		ShortcutItem shortcutItem = null;
		ApplicationData appData = LauncherApplication.getInstance2().getApplicationDataCache().get(componentName, 1);
		if (appData != null) {
			shortcutItem = new ShortcutItem(); 
			shortcutItem.setApplicationData(appData);
		}
		
		return shortcutItem;
	}
	
	/**
	 * Static entry to the private per-item reconciliation without panel tracking.
	 */
	public static void processAppItem(
			ModelLoader modelLoader, 
			Map<ComponentName, 
			ApplicationItem> applicationItems, 
			Map<ComponentName, 
			ResolveInfo> hiddenComponentMap, 
			PackageManager pm, 
			LoaderContext loaderContext, 
			AbsItem item) {
		
		modelLoader.applyAppItem(applicationItems, hiddenComponentMap, pm, loaderContext, item);
	} 
	
	/**
	 * Static entry to applyAppItemWithPanel; arguments pass through unchanged.
	 */
	public static void processAppItemWithPanel(
			ModelLoader modelLoader, 
			Map<String, Panel> allPanels, 
			Map<ComponentName, ApplicationItem> applicationItems, 
			Map<ComponentName, ResolveInfo> hiddenComponentMap, 
			PackageManager pm, 
			LoaderContext loaderContext, 
			LoaderListener<AbsItem> loaderListener, 
			LoaderContext parentLoaderContext, 
			AbsItem item) {
		
		modelLoader.applyAppItemWithPanel(allPanels, applicationItems, hiddenComponentMap, pm, loaderContext, loaderListener, parentLoaderContext, item);
	}
}
