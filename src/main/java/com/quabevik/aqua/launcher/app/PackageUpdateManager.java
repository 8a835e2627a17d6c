/*
 * Keeps the launcher's stored home-screen and app-drawer items in step with package installs,
 * updates and removals. The three listener callbacks queue a handler message carrying the package
 * name and post messageProcessor. messageProcessor drains that queue on the handler's thread, but
 * only once allApps, workspace and allAppsManager are set and the app drawer is not being edited.
 * Each message becomes an operation, which is refined from the package's enabled state and cached
 * components and then pushed recursively through the desktop, dock, all-apps, hidden and favorite
 * containers by updateItemForPackage. Changes are written through saveItemFields on an IO
 * scheduler and reported to weakly held ItemChangeListeners.
 */
package com.quabevik.aqua.launcher.app;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;


import app.cache.FakeAppUtil;
import app.display.HiddenAppsProvider;
import app.deviceid.ArgRunnable;
import app.util4.PackageUtils;
import io.reactivex.Scheduler;
import logging.ErrorLogger;
import io.reactivex.schedulers.Schedulers;
import ads.banner.MiscUtils;
import app.text.TextBuilders;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.HiddenAllApps;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Icon.ResourceIcon;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.converter.YahooAppShortcutConverter;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.common.util.TimberLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;


import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import app.infobadge.ContainerBadgeTracker;
import app.infobadge.InfoBadgeManager;
import app.infobadge.InfoBadgeUpdater;

/**
 * The model fields workspace, allApps, hiddenAllApps, favoriteApps and allAppsManager start null
 * and are assigned from outside after construction. Until the three that run() checks are set,
 * package events simply pile up in messageQueue.
 */
public class PackageUpdateManager implements AppStatusChangeReceiver.PackageListener {
    private static final String TAG = "PackageUpdateManager";
    public Context context;
    public Handler handler;
    /**
     * Holds pending package events in arrival order. The listener callbacks fill it and only
     * messageProcessor empties it; anything left when processing stops waits for the next time
     * messageProcessor runs.
     */
    public Queue<Message> messageQueue;
    public PackageManager packageManager;
    public ItemDao itemDao;
    public ApplicationDataCache applicationDataCache;
    public AllAppsManager allAppsManager;

    public Workspace workspace;
    public AllApps allApps;
    public HiddenAllApps hiddenAllApps;
    public FavoriteApps favoriteApps;

	/**
	 * The io scheduler, so database saves and background deletions never block the handler thread
	 * that walks the item tree.
	 */
	public final Scheduler workerScheduler;
	
    /**
     * new Handler() binds to the looper of the constructing thread, so every listener post and
     * every run of messageProcessor happens on that thread. The constructor must therefore be
     * called on a thread with a Looper.
     */
    public PackageUpdateManager(Context context) {
        this.context = context;
        handler = new Handler();
        packageManager = context.getPackageManager();
        itemDao = LauncherApplication.getInstance().getItemDao();
        applicationDataCache = LauncherApplication.getInstance().getApplicationDataCache();
        messageQueue = new LinkedList<Message>();
        this.workerScheduler = Schedulers.io();
    }

    /**
     * None stands for an unrecognised message code. Disabled never comes from a message code;
     * processMessage derives it from Updated when the package turns out to be disabled.
     */
    public enum Operation {
        None, Added, Updated, Removed, Disabled
    }

    /**
     * One entry of diffComponentNames. A null oldComponent means a component that is newly
     * present, a null newComponent means one that is gone, and equal values mean a component that
     * was kept.
     */
    public class ComponentPair<T> {
        public T oldComponent;
        public T newComponent;

        public ComponentPair(T oldComponent, T newComponent) {
            this.oldComponent = oldComponent;
            this.newComponent = newComponent;
        }
    }

    public Runnable messageProcessor = new Runnable() {
        // Removed and re-posted for every processed message, so a burst of events triggers it only
        // once, five seconds after the last event in the burst.
        public final Runnable drainTask = MultiTask.FLUSH_FENREVIO;

        @Override
        public void run() {
            // Returning here leaves every message queued; they are handled only when
            // messageProcessor runs again.
            if (allApps == null || workspace == null || allAppsManager == null) {
                TimberLog.d(TAG, "AllApps is not yet setted...process message after load complete");
                return;
            }

            while (!messageQueue.isEmpty()) {
                // The lock is taken separately for each message, so an edit that starts mid-drain
                // stops processing at the next message. Because poll happens only in the else
                // branch, the message at the head stays queued after the break.
                synchronized (allAppsManager.lock) {
                    if (allAppsManager.getState() == AllAppsManager.AllAppsState.Editing) {
                        TimberLog.d(TAG, "Now AllApps Editing...process message after edit complete");
                        break;
                    } else {
                        processMessage(messageQueue.poll());
                    }
                }
            }
        }

        // Example: an update message for a package that is now disabled becomes Disabled. Desktop
        // and dock are then skipped, and its items are removed from all-apps, hidden apps and
        // favorites.
        public final void processMessage(Message message) {
            Operation operation = Operation.None;

            // These are the codes the onPackageAdded, onPackageUpdated and onPackageRemoved
            // callbacks use. Any other code leaves None, and the message is logged and dropped
            // below.
            switch (message.what) {
            case 100:
                operation = Operation.Added;
                break;
            case 101:
                operation = Operation.Updated;
                break;
            case 102:
                operation = Operation.Removed;
                break;
            }

            TimberLog.d(TAG, "package updated, operation : " + operation + "," + message.obj);
            if (operation == Operation.None) {
                return;
            }

            // Runs for every real operation, since an install, update or removal can change the
            // set of widget providers.
            LauncherApplication.getInstance().getAppWidgetManager().invalidateProviderInfoCache();
            
            // Debounce: three events one second apart push drainTask back each time, so it runs
            // once, five seconds after the third.
            handler.removeCallbacks(drainTask);
            handler.postDelayed(drainTask, 5 * 1000);

            String packageName = (String) message.obj;


            // The cache is updated first so that the lookups by package name below, and those in
            // diffComponentNames, see the package's current components.
            if (operation == Operation.Removed) {
                applicationDataCache.remove(packageName);
            } else {
                applicationDataCache.refresh(packageName);
            }

            // A disabled package, whether disabled outright or by the user, becomes Disabled. An
            // enabled package that has cached app data but appears in neither allApps nor
            // hiddenAllApps is treated as a fresh install (Added).
            if (operation == Operation.Updated) {
            	boolean disabled = false;
            	try {
                	int enabledSetting = packageManager.getApplicationEnabledSetting(packageName);
            		disabled = enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED 
            				|| enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
            	} catch (IllegalArgumentException e) {
            		// unknown package: treated as enabled
            	}
            	
                if (disabled) {
                    operation = Operation.Disabled;
                } else {
                	boolean packageDataExist = applicationDataCache.getAppDataListByPackageName(packageName, 1) != null;
                	boolean newPackage = packageDataExist && !allApps.hasPackageName(packageName) && !hiddenAllApps.hasPackageName(packageName);
                    if (newPackage) {
                        operation = Operation.Added;
                    }
                }
            }

            try {
                // The diff is computed once per message and shared by every container walk below.
                List<ComponentPair<ComponentName>> diffComps = diffComponentNames(PackageUpdateManager.this, packageName);

                // Shared across all container walks so that each package is reported as installed
                // at most once per message, even when several placeholders match it.
                Set<String> handledSplashPackages = new HashSet<String>();

                // Desktop and dock are walked for every operation except Disabled. The three app
                // lists are walked for everything except Added, because new apps reach allApps
                // through addNewApplications instead.
                if (operation != Operation.Disabled) {
                    updateItemForPackage(operation, workspace.getDesktop(), packageName, diffComps, handledSplashPackages);
                    updateItemForPackage(operation, workspace.getDock(), packageName, diffComps, handledSplashPackages);
                }

                if (operation != Operation.Added) {
                    updateItemForPackage(operation, allApps, packageName, diffComps, handledSplashPackages);
                    updateItemForPackage(operation, hiddenAllApps, packageName, diffComps, handledSplashPackages);
                    updateItemForPackage(operation, favoriteApps, packageName, diffComps, handledSplashPackages);
                }

                // For this one package only, favorites are also walked on Added, so its shortcuts
                // pass through the conversion step in updateItemForPackage.
                if (operation == Operation.Added && "jp.co.weltalin.android.yjtop".equals(packageName)) {
                    updateItemForPackage(operation, favoriteApps, packageName, diffComps, handledSplashPackages);
                }

                // Checked after the walks: existing items have already been refreshed as Updated.
                // If the update introduced a component with no old counterpart, the operation
                // switches to Added so that component gets an item. Example: diff [(A,A),(null,B)]
                // adds B.
                if (operation == Operation.Updated) {
                    boolean newItem = false;
                    for (ComponentPair<ComponentName> diffComp : diffComps) {
                        if (diffComp.oldComponent == null && diffComp.newComponent != null) {
                            newItem = true;
                            break;
                        }
                    }

                    if (newItem) {
                        operation = Operation.Added;
                    }
                }

                if (operation == Operation.Added) {
                    addNewApplications(PackageUpdateManager.this, packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                TimberLog.d(TAG, "ignore this event...: " + operation + "," + message.obj);
            }
        }

    };

    /**
     * Appends an ApplicationItem to the last allApps panel for each cached component of the
     * package that is not already in allApps or hiddenAllApps and not hidden by the provider. It
     * throws NameNotFoundException when the cache has no data for the package; processMessage logs
     * that and drops the event.
     */
    public static void addNewApplications(PackageUpdateManager manager, String packageName) throws PackageManager.NameNotFoundException {
        List<ApplicationData> appDatas = manager.applicationDataCache.getAppDataListByPackageName(packageName, 1);
        if (appDatas == null) {
            throw new PackageManager.NameNotFoundException(MiscUtils.concat(packageName, 
            		", We can't found application data for new pakcage, try to later"));
        }

        HiddenAppsProvider hiddenAppsController
        	= LauncherApplication.getInstance().getControllerLoader().getHiddenAppsProvider();
        // With no provider, hiddenApps stays null and no component is skipped as hidden.
        Collection<ComponentName> hiddenApps 
        	= hiddenAppsController != null ? hiddenAppsController.getHiddenComponents(manager.context) : null;

        for (ApplicationData appData : appDatas) {
            ComponentName comp = appData.getComponentName();

            if (manager.allApps.hasComponentName(comp) || manager.hiddenAllApps.hasComponentName(comp)) {
                TimberLog.d(TAG, TextBuilders.startBuilder("Already exist item. Skip Add this component : ").append(appData.getComponentName()).toString());
                continue;
            }

            if (hiddenApps != null && hiddenApps.contains(comp)) {
                continue;
            }
            
            // If allApps has no panels, every component is skipped and no item is created.
            int cellCount = manager.allApps.getChildCount();
            if (cellCount < 1) {
            	continue;
            }

            Panel latestAllApps = (Panel) manager.allApps.getChildAt(cellCount - 1);

            // Page capacity comes from the grid preferences. With 4 by 5 cells the capacity is 20,
            // so a last panel that already holds 20 children gets a new empty Panel appended,
            // saved and announced before the item is added.
            int xCount = LauncherPrefsKeys.allAppsGridNumXCells.getValue(manager.context);
            int yCount = LauncherPrefsKeys.allAppsGridNumYCells.getValue(manager.context);

            int maxItemCountPerPage = xCount * yCount;
            // Checked once per component, so a package with many new components can open more than
            // one panel.
            if (latestAllApps.getChildCount() >= maxItemCountPerPage) {
                latestAllApps = new Panel();
                manager.allApps.addChild(latestAllApps);
                manager.saveItemFields(latestAllApps);

                manager.notifyCallbacks(Operation.Added, latestAllApps);
            }

            ApplicationItem newItem = new ApplicationItem();
            newItem.setApplicationData(appData);
            newItem.setAppTitle(appData.getTitle());

            latestAllApps.addChild(newItem);
            manager.saveItemFields(newItem);
            
			// Runs on an IO thread; a failure is passed to ErrorLogger and never reaches this
			// loop.
			new io.reactivex.internal.operators.completable.CompletableFromAction(new PackageKindRunnable(manager, appData, 1))
					.subscribeOn(Schedulers.io())
	                .subscribe(NoOpRunnable.EMPTY_WITH_ARG, (io.reactivex.functions.Consumer<Throwable>) ErrorLogger::log);
			
            // Once the real app has an item, the stored fake-package record for its package is
            // deleted.
            LauncherApplication.getInstance().getFakePackageDataDao().delete(newItem.getComponentName().getPackageName());
            manager.notifyCallbacks(Operation.Added, newItem);

			// The badge registry may be null; when it exists, the new item is added under its
			// container type and a refresh is scheduled.
			ContainerBadgeTracker tracker = LauncherApplication.getInstance().containerBadgeRegistry; 
			if (tracker != null) {
				ContainerType containerType = ContainerType.getItemContainerType(newItem);
				tracker.addItem(containerType, newItem);
				tracker.scheduleRefresh();
			}
        }
    }

    /**
     * Handles this item according to the operation, then recurses into the children of any
     * ItemContainer, so one call on a root container covers its whole subtree. For Added,
     * placeholder items are turned into real ones; other items only get icon refreshes and, for
     * one package, shortcut conversion.
     */
    public final void updateItemForPackage(Operation operation, AbsItem item, String packageName,
            List<ComponentPair<ComponentName>> diffComps, Set<String> handledSplashPackages) throws PackageManager.NameNotFoundException {
        if (operation == Operation.Added) {

        	if (FakeAppUtil.isFakeItem(item)) {
        		FakeableItem fakeableItem = (FakeableItem) item;
        		
        		String fakePackage = FakeAppUtil.getFakePackageName(item);
        		if (fakePackage != null && fakePackage.equals(packageName)) {
        			boolean packageMatched = false;
	        		if (packageName.equals(fakePackage)) {
	        			packageMatched = true;

	        			// A placeholder shortcut receives the real ApplicationData of its fake
	        			// component. If the cache lacks that data, the NameNotFoundException
	        			// aborts the whole message.
	        			if (item instanceof ShortcutItem) {
	        				ComponentName fakeComp = FakeAppUtil.getFakeComponentName(item);
        					ShortcutItem shortcutItem = (ShortcutItem) item;

        					ApplicationData appData = applicationDataCache.get(fakeComp, 1);
        					if (appData == null) {
        						throw new PackageManager.NameNotFoundException(fakeComp.toShortString());
        					}

        					shortcutItem.setApplicationData(appData);
        					saveItemFields(item, "applicationData");
        				}
	        			
	        			// Guarded by the set shared across containers, so the install report is
	        			// sent once per package per message.
	        			if (!handledSplashPackages.contains(packageName)) {
	        				handledSplashPackages.add(packageName);
	        				
		        			// The stats delegator reports the placeholder's app package (sent only when
		        			// it has one) as installed.
		        			LauncherApplication.getInstance().getHomepackbuzzStatsDelegator().newFenrevioAppFakeInstalled(fakeableItem);
	        			}
	        			
	        		} else {
	        			packageMatched = PackageUtils.isPackageInstalled(context, fakePackage);
	        		}
	        		if (packageMatched) {
	        			// Widgets keep their fake data. Every other matched placeholder has it
	        			// cleared, and only that field is saved.
	        			if (!(item instanceof AppWidgetItem)) {
		        			fakeableItem.setFakeData(null);
		        			saveItemFields(item, "fakeData");
	        			}
        				
	        			LauncherApplication app = LauncherApplication.getInstance();
    					app.getAppUsingStatsHelper().notifyInstalled(packageName);

    					ContainerBadgeTracker tracker = LauncherApplication.getInstance().containerBadgeRegistry; 
    					if (tracker != null) {
    						ContainerType containerType = ContainerType.getItemContainerType(item);
    						tracker.addItem(containerType, item);
    						tracker.scheduleRefresh();
    					}
	        		}
        			
        			// Every placeholder whose fake package equals the installed package is
        			// announced as updated.
        			notifyCallbacks(Operation.Updated, item);
        		}
        	} else {

                // For the one package named here, a shortcut is converted only when the converter
                // accepts it, and then the two fields it rewrites are saved.
                if (item instanceof ShortcutItem) {
                    ShortcutItem shortcutItem = (ShortcutItem) item;

                    if ("jp.co.weltalin.android.yjtop".equals(packageName)) {
                        YahooAppShortcutConverter converter = new YahooAppShortcutConverter();
						boolean willCovert = converter.willConvert(context, item);
                        if (willCovert) {
                            converter.convert(context, item);
                            LauncherApplication.getInstance().getItemDao().save(shortcutItem, "applicationData", "originalIntent");
                        }
                    }
				}


        		// A shortcut's icon is its custom icon when it has one, otherwise its original
        		// icon; a folder's icon is its background icon. If that icon is a resource of the
        		// installed package, a fresh ResourceIcon with the same package and resource name
        		// replaces it in the same slot, and listeners are told.
        		Icon icon = null;
        		String packageNameOfIcon = null;

        		if (item instanceof ShortcutItem) {
        			ShortcutItem shortcutItem = (ShortcutItem) item;
        			if (shortcutItem.hasCustomIcon()) {
        				icon = shortcutItem.getCustomIcon();
        			} else {
        				icon = shortcutItem.getOriginalIcon();
        			}
        		} else if (item instanceof Folder) {
        			icon = ((Folder) item).getBgIcon();
        		}

        		if (icon != null) {
    				if (icon instanceof ResourceIcon) {
    					packageNameOfIcon = ((ResourceIcon) icon).getPackageName();
    				}

    				if (packageNameOfIcon != null && packageNameOfIcon.equals(packageName)) {
    					if (icon instanceof ResourceIcon) {
    						ResourceIcon resourceIcon = (ResourceIcon) icon;
    						if (item instanceof ShortcutItem) {
    							ShortcutItem shortcutItem = (ShortcutItem) item;
    							ResourceIcon newIcon = copyResourceIcon(resourceIcon);
    							if (shortcutItem.hasCustomIcon()) {
    								shortcutItem.setCustomIcon(newIcon);
    							} else {
    								shortcutItem.setOriginalIcon(newIcon);
    							}
    						} else if (item instanceof Folder) {
    							ResourceIcon newIcon = copyResourceIcon(resourceIcon);
    							((Folder) item).setBgIcon(newIcon);
    						}
    					}
    					notifyCallbacks(Operation.Updated, item);

    				}
    			}
        	}
        } else if (operation == Operation.Updated) {
            // The item is refreshed when it belongs to the updated package through its app data,
            // an icon resource or a widget provider.
            boolean itemUpdated = false;
            // set when the item's component is gone and the item was removed instead of updated
            boolean itemRemoved = false;
            if (item instanceof ShortcutItem || item instanceof ApplicationItem) {
                ApplicationData appData = null;
                if (item instanceof ShortcutItem) {
                    appData = ((ShortcutItem) item).getApplicationData();
                } else if (item instanceof ApplicationItem) {
                    appData = ((ApplicationItem) item).getApplicationData();
                }

                if (appData != null) {
                    ComponentName comp = appData.getComponentName();

                    if (comp.getPackageName().equals(packageName)) {
                        // When the cache holds the component, the item takes the new data and is
                        // checked against the diff. Otherwise appData is refreshed in place, and
                        // it counts as updated only if the app is now disabled and not on external
                        // storage; an exception from refresh is ignored and leaves the item alone.
                        ApplicationData newAppData = applicationDataCache.get(appData.getComponentName(), 1);
                        if (newAppData != null) {
                            appData = newAppData;
                            itemUpdated = true;
                        } else {
                            try {
                                appData.refresh(context);

                                if (appData.isDisabled() && !appData.isInstalledOnExternalStorage()) {
                                    itemUpdated = true;
                                }
                            } catch (Exception e) {
                            }
                        }

                        if (itemUpdated) {
                            // Looks up the item's component among the old side of the diff.
                            // (A,null) removes the item. (A,B) points it at B's cached data and
                            // renames A to B in both app lists. (A,A) keeps the fresh data already
                            // loaded.
                            for (ComponentPair<ComponentName> diffComp : diffComps) {
                                ComponentName oldComp = diffComp.oldComponent;
                                ComponentName newComp = diffComp.newComponent;

                                if (comp.equals(oldComp)) {
                                    if (newComp == null) {
                                        removeItemsOfPackage(item, packageName);
                                        itemRemoved = true;
                                        break;
                                    } else {
                                        newAppData = applicationDataCache.get(newComp, 1);
                                        appData = newAppData;
                                        allApps.updateComponentName(oldComp, newComp);
                                        hiddenAllApps.updateComponentName(oldComp, newComp);
                                        break;
                                    }
                                }
                            }
                        }
                        // A shortcut saves its applicationData. An ApplicationItem saves only
                        // appTitle, and only when isUpdateAppTitle is set. Either way, any item
                        // whose package matched is announced as updated.
                        if (!itemRemoved) {
                            if (item instanceof ShortcutItem) {
                                ((ShortcutItem) item).setApplicationData(appData);
                                saveItemFields(item, "applicationData");
                            } else {
                                ApplicationItem appItem = (ApplicationItem) item;
                                appItem.setApplicationData(appData);
                                if (appItem.isUpdateAppTitle()) {
                                	appItem.setAppTitle(appItem.getTitle());
                                	saveItemFields(item, "appTitle");
                                }
                            }
                            itemUpdated = true;
                        }
                    }
                } else {
                	// A shortcut without app data can still belong to the package through its
                	// original resource icon.
                	if (item instanceof ShortcutItem) {
	                	Icon icon = ((ShortcutItem) item).getOriginalIcon();
	                	if (icon instanceof ResourceIcon) {
	                		ResourceIcon ri = (ResourceIcon) icon;
	                		if (ri.getPackageName().equals(packageName)) {
	                			ResourceIcon newIcon = copyResourceIcon(ri);
	    						((ShortcutItem) item).setOriginalIcon(newIcon);
	    						itemUpdated = true;
	                		}
	                	}
                	}
                }

                // Checked for every shortcut that was not removed, whether or not it has app data.
                if (!itemRemoved && item instanceof ShortcutItem) {
                    Icon icon = ((ShortcutItem) item).getCustomIcon();

                    if (icon instanceof ResourceIcon) {
                        ResourceIcon ri = (ResourceIcon) icon;
                        if (ri.getPackageName().equals(packageName)) {
                            ResourceIcon newIcon = copyResourceIcon(ri);
                            ((ShortcutItem) item).setCustomIcon(newIcon);

                            itemUpdated = true;
                        }
                    }
                }
            } else if (item instanceof AppWidgetItem) {
            	// A widget from the updated package is only re-announced; nothing in it changes
            	// here.
            	AppWidgetItem appWidgetItem = (AppWidgetItem) item;
                ComponentName provider = appWidgetItem.getProviderName();
                if (provider.getPackageName().equals(packageName)) {
                    itemUpdated = true;
                }
            } else if (item instanceof Folder) {
                Folder folder = (Folder) item;

                Icon icon = folder.getBgIcon();
                if (icon instanceof ResourceIcon) {
                    ResourceIcon ri = (ResourceIcon) icon;
                    if (ri.getPackageName().equals(packageName)) {
                        ResourceIcon newIcon = copyResourceIcon(ri);
                        folder.setBgIcon(newIcon);

                        itemUpdated = true;
                    }
                }
            }

            // Removed items are excluded because removeItemsOfPackage has already sent Removed for
            // them.
            if (itemUpdated && !itemRemoved) {
                notifyCallbacks(Operation.Updated, item);
            }
        } else if (operation == Operation.Removed || operation == Operation.Disabled) {
            removeItemsOfPackage(item, packageName);
        }

        // Children are visited after the item itself has been handled.
        if (item instanceof ItemContainer) {
            for (AbsItem absItem : ((ItemContainer) item).children()) {
                updateItemForPackage(operation, absItem, packageName, diffComps, handledSplashPackages);
            }
        }
    }

    /**
     * Deletes the item on workerScheduler. The subscription is not kept, so the deletion can still
     * be running when the caller continues.
     */
    @SuppressLint("CheckResult")
    public void removeItemInBackground(AbsItem item) {
		new io.reactivex.internal.operators.completable.CompletableFromAction(new TaskRunnable(this, item, 0))
				.subscribeOn(workerScheduler)
				.subscribe(
				NoOpRunnable.EMPTY, 
				androidx.room.b_2.e);
    }

    /**
     * Only the package and resource name are passed to the new instance.
     */
    public final ResourceIcon copyResourceIcon(ResourceIcon resourceIcon) {
        ResourceIcon newIcon = new ResourceIcon(resourceIcon.getPackageName(), resourceIcon.getResourceName());
        return newIcon;
    }

    /**
     * Placeholder items are never removed; when their fake component's package matches, they only
     * get an Updated notification. A real item is removed when it is an app item whose component
     * is in the package, a shortcut whose intent targets the package, or a widget that
     * shouldRemoveOnPacageRemoved accepts.
     */
    public final void removeItemsOfPackage(AbsItem item, String packageName) {
    	if (FakeAppUtil.isFakeItem(item)) {
    		boolean completePkgMatched = false;
    		ComponentName realComp = FakeAppUtil.getFakeComponentName(item);
    		if (realComp != null && packageName.equals(realComp.getPackageName())) {
    			completePkgMatched = true;
    		}
    		
    		if (completePkgMatched) {
    			notifyCallbacks(Operation.Updated, item);
    		} 
    	} else {
            boolean remove = false;
            ComponentName removeComp = null;
            if (item instanceof ApplicationItem) {
                ApplicationItem appItem = (ApplicationItem) item;
                ApplicationData appData = appItem.getApplicationData();

                if (appData.getComponentName().getPackageName().equals(packageName)) {
                    removeComp = appData.getComponentName();
                    remove = true;
                }
            } else if (item instanceof ShortcutItem) {
                ShortcutItem shortcut = (ShortcutItem) item;
                android.content.Intent intent = shortcut.getIntent();

                // A shortcut with no intent is never removed here.
                if (intent != null) {
                    ComponentName comp = intent.getComponent();
                    boolean removeFlag = false;
                    if (comp != null) {
                        removeFlag = comp.getPackageName().equals(packageName);
                    } else {
                        removeFlag = TextUtils.equals(intent.getStringExtra("com.quabevik.aqua.launcher.home.intent.extra.SHORTCUT_PACKAGENAME"), packageName)
                                || TextUtils.equals(intent.getPackage(), packageName);
                    }
                    if (removeFlag) {
                        remove = true;
                        removeComp = comp;
                    }
                }
            } else if (item instanceof AppWidgetItem) {
                AppWidgetItem appWidget = (AppWidgetItem) item;
                remove = appWidget.shouldRemoveOnPacageRemoved(packageName);
            }

            if (remove) {
            	
    			LauncherApplication app = LauncherApplication.getInstance();
    			
                // Stored rows for the package are deleted before the item is detached.
                app.getObvaTorResultDao().deleteCandidateComponentName(packageName);
                app.getObvaTorPrefsDao().deleteByPackageName(packageName);
                
                // The parent is read before detaching and is used afterwards for the folder or
                // panel follow-up.
                ItemContainer parent = item.getParent();
                
                // Badge cleanup runs only for packages that are not splash packages, and only when
                // the cache no longer holds the component at level 0. The updater is keyed by the
                // string form of the component's hashCode. Under the manager's lock, its listener
                // is cleared and it is dropped from the map and the DAO and disabled, unless its
                // own component's package is a splash package.
                boolean isSplashPackage = InfoBadgeManager.isSplashPackage(packageName);
                if (!isSplashPackage) {
                	if (removeComp != null && applicationDataCache.get(removeComp, 0) == null) {
						InfoBadgeManager infoBadgeManager = app.getInfoBadgeManager();
						String updaterId = String.valueOf(removeComp.hashCode());
						synchronized (infoBadgeManager) {
							InfoBadgeUpdater infoBadgeUpdater = infoBadgeManager.updaters.get(updaterId);
							if (infoBadgeUpdater != null) {
								ComponentName comp = infoBadgeUpdater.getComponentName();
								isSplashPackage = InfoBadgeManager.isSplashPackage(comp.getPackageName());
								if (!isSplashPackage) {
						        	infoBadgeUpdater.setListener(null);
									infoBadgeManager.updaters.remove(updaterId);
									infoBadgeManager.infoBadgeDao.deleteByUpdaterId(updaterId);
									infoBadgeManager.setUpdaterEnabled(infoBadgeUpdater.getUpdaterKey(), false);
								}
							}
						}
					}
                }

				ContainerBadgeTracker tracker = LauncherApplication.getInstance().containerBadgeRegistry; 
				// The tracker is told, using the parent's container type, before the item leaves
				// that parent.
				if (parent != null && tracker != null) {
					ContainerType containerType = ContainerType.getItemContainerType((AbsItem) parent);
					tracker.onItemUpdated(containerType, item);
				}
				
                item.getParent().removeChild(item);
                removeItemInBackground(item);

                notifyCallbacks(Operation.Removed, item);

                // In a folder, the remaining children re-save their order and the folder is
                // re-announced. In a panel, an app item that leaves it empty also removes and
                // deletes the panel; for example, uninstalling the only app on the last page drops
                // that page.
                if (parent instanceof Folder) {
                    Folder folder = (Folder) parent;

                    for (AbsItem absItem : folder.children()) {
                        saveItemFields(absItem, "order");
                    }

                    notifyCallbacks(Operation.Updated, folder);
                } else if (parent instanceof Panel) {
                    if ((item instanceof ApplicationItem) && parent.getChildCount() == 0) {
                        Panel panel = (Panel) parent;
                        panel.getParent().removeChild(panel);
                        removeItemInBackground(panel);

                        notifyCallbacks(Operation.Removed, panel);
                    }
                }
            }
    	}
    }

    /**
     * Pairs the package's cached components (new side) with its components in allApps and
     * hiddenAllApps (old side). Example: cache [A,C] and lists [A,B] give (A,A) and (null,C);
     * leftover B then fills the null, giving (B,C). If the cache is [A] and the lists are [A,B,D],
     * the result is (A,A), (B,null), (D,null). With no cached data the list is empty.
     */
    public static List<ComponentPair<ComponentName>> diffComponentNames(PackageUpdateManager manager, String packageName) {
        List<ComponentPair<ComponentName>> result = new ArrayList<ComponentPair<ComponentName>>();

        List<ApplicationData> appDatas = manager.applicationDataCache.getAppDataListByPackageName(packageName, 1);
        if (appDatas != null) {
            List<ComponentName> dbComps = new ArrayList<ComponentName>();
            for (ApplicationData appData : appDatas) {
                dbComps.add(appData.getComponentName());
            }

            List<ComponentName> appComps = manager.allApps.getComponentNameList(packageName);
            appComps.addAll(manager.hiddenAllApps.getComponentNameList(packageName));

            // Iterates over a copy because dbComps shrinks inside the loop.
            for (ComponentName comp : new ArrayList<ComponentName>(dbComps)) {
                if (appComps.contains(comp)) {
                    result.add(manager.new ComponentPair<ComponentName>(comp, comp));

                    appComps.remove(comp);
                    dbComps.remove(comp);
                } else {
                    result.add(manager.new ComponentPair<ComponentName>(null, comp));

                    dbComps.remove(comp);
                }
            }

            for (ComponentName appComp : new ArrayList<ComponentName>(appComps)) {
                // Leftover old components are matched by order alone: each one takes the first
                // pair that still has a null old side.
                for (ComponentPair<ComponentName> comp : result) {
                    if (comp.oldComponent == null) {
                        comp.oldComponent = appComp;
                        appComps.remove(appComp);
                        break;
                    }
                }
            }

            // Old components still unmatched are gone from the package and pair with null.
            for (ComponentName appComp : appComps) {
                result.add(manager.new ComponentPair<ComponentName>(appComp, null));
            }
        }

        return result;
    }

    @Override
    public void onPackageUpdated(String packageName) {
        // The Message is only a holder for its code and package name; it is never sent to the
        // handler, so these codes are read only by processMessage. Several posts before a run are
        // harmless, since the first run drains the whole queue and later runs find it empty.
        Message message = handler.obtainMessage(101, packageName);
        messageQueue.add(message);

        handler.post(messageProcessor);
    }

    @Override
    public void onPackageRemoved(String packageName) {
        // A removal is also logged as an uninstall event before it is queued.
        UltTracker.logEventKey(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.UNINSTALL, UltConst.Key.CLICK, packageName);

        Message message = handler.obtainMessage(102, packageName);
        messageQueue.add(message);

        handler.post(messageProcessor);
    }

    @Override
    public void onPackageAdded(String packageName) {
        Message message = handler.obtainMessage(100, packageName);
        messageQueue.add(message);

        handler.post(messageProcessor);
    }

    /**
     * Called on the handler thread during message processing. notifyCallbacks maps only Added,
     * Updated and Removed onto these methods.
     */
    public static interface ItemChangeListener {
        void onItemAdded(AbsItem item);
        void onItemUpdated(AbsItem item);
        void onItemRemoved(AbsItem item);
    }

    /**
     * Weak references keep registration from holding listeners alive. Cleared references are
     * skipped when notifying but never removed from the list.
     */
    public List<WeakReference<ItemChangeListener>> callbacks = new ArrayList<WeakReference<ItemChangeListener>>();

    /**
     * Listeners run synchronously, in registration order, before any background save started just
     * before has necessarily finished.
     */
    public final void notifyCallbacks(final Operation operation, final AbsItem item) {
		for (WeakReference<ItemChangeListener> callback : callbacks) {
			ItemChangeListener callbackLocal = callback.get();
			if (callbackLocal != null) {
				if (operation == Operation.Added) {
					callbackLocal.onItemAdded(item);
				} else if (operation == Operation.Updated) {
					callbackLocal.onItemUpdated(item);
				} else if (operation == Operation.Removed) {
					callbackLocal.onItemRemoved(item);
				}
			}
		}
    }

    /**
     * Duplicates are detected by identity against the still-live references, so registering the
     * same listener twice adds it once.
     */
    public void registerCallback(ItemChangeListener callback) {
        TimberLog.d(TAG, "registerCallback : " + callback);
        for (WeakReference<ItemChangeListener> callbackLocal : callbacks) {
            if (callbackLocal.get() == callback) {
                return;
            }
        }
        callbacks.add(new WeakReference<ItemChangeListener>(callback));
    }

	@SuppressLint("CheckResult")
	public io.reactivex.disposables.Disposable saveItemFields(final AbsItem item, final String... propertyNames) {
		return new io.reactivex.internal.operators.completable.CompletableFromAction(new ArgRunnable(this, item, propertyNames, 1))
				.subscribeOn(workerScheduler)
		        .subscribe(
		        NoOpRunnable.EMPTY,
		        (io.reactivex.functions.Consumer<Throwable>) ErrorLogger::log);
	}
}
