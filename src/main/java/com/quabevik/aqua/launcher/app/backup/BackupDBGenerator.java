/*
 * Builds an export copy of the launcher's home database and its blob files in a "backupDBTemp"
 * folder under the external cache directory, then edits that copy without touching the live data.
 * createExportDB first copies the internal files and then opens the copy through DAO subclasses
 * that point at the temp folder. Each non-fake app widget in the copy gets a bitmap of its live
 * view plus its widget config data, stored as fake data. Image records whose files are missing are
 * dropped while existing icon paths are collected, and install-shortcut data is cleared. The
 * getters then list the resulting files for a caller to pack. Widget config loading is posted to
 * the Handler of the constructing thread while the caller blocks, so createExportDB must run on a
 * different thread from the one that built the object.
 */
package com.quabevik.aqua.launcher.app.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.BuzzAppWidgetConfigDataLoader;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.LoaderContext;
import com.quabevik.aqua.launcher.model.LoaderListener;
import com.quabevik.aqua.launcher.model.ModelLoader;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteImageDataDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteInstallShortcutDataDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;
import com.quabevik.aqua.launcher.util.legacy.FileHandler;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.util.RunOnUISync;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BackupDBGenerator {
    
    private File backupDBTempDir;
    private File backupDBBlobDir;
    private Context context;
    private Handler handler;
    /**
     * Error from the most recent widget config load. The loader listener sets it on the handler's
     * thread, and loadAppWidgetsConfigData reads and rethrows it after its wait ends.
     */
    private RuntimeException widgetConfigDataErrorCuase;
    /**
     * Paths of preset and user icon files that still exist, refilled by prepareImageDataDao.
     * getLocalMyIconFiles hands out this same set.
     */
    private final Set<String> localIconsList = new HashSet<String>();
    
    public BackupDBGenerator(Context context) {
        this.context = context;
        // The no-argument Handler binds to the Looper of the thread running this constructor; that
        // thread later runs the posted widget loader and view snapshots.
        handler = new Handler();
        backupDBTempDir = new File(context.getExternalCacheDir(), "backupDBTemp");
        backupDBBlobDir = new File(backupDBTempDir, "files");
        // The blob folder is removed before its parent so that each generator starts from empty
        // folders and old copies are never exported again.
        FileHandler.deleteFolder(backupDBBlobDir);
        FileHandler.deleteFolder(backupDBTempDir);
        backupDBTempDir.mkdir();
        backupDBBlobDir.mkdir();
    }
    
    public String getBackupDBPath() {
        return backupDBTempDir.getAbsolutePath();
    }
    
    public String getBackupDBBlobDatasPath() {
        return backupDBBlobDir.getAbsolutePath();
    }
    
    /**
     * Order matters: the copy must exist before any DAO opens it, because each one opens home.db
     * with OPEN_READWRITE and no create flag, which fails on a missing file.
     */
    public void createExportDB() {
        copyDBToExternal();
        prepareItemDao();
        prepareImageDataDao();
        prepareInstallShortcutDataDao();
    }
    
    /**
     * Loads the desktop, its panels and each panel's children from the copy before traversing for
     * widgets, then writes snapshot fake data back into the copy. The lists returned by
     * loadContainerItemChildren are not used here.
     */
    private void prepareItemDao() {
        ExternalSQLiteItemDao itemDao = new ExternalSQLiteItemDao(context, 
                LauncherApplication.getInstance().getApplicationDataCache());
        
        ModelLoader modelLoader = new ModelLoader(itemDao);
        
        List<AbsItem> desktops = itemDao.query().type(Desktop.class).list();
        // A copy without any Desktop row stops the export here instead of producing a backup with
        // no layout.
        if (desktops.size() == 0) {
            throw new AssertionError();
        }

        Desktop desktop = (Desktop)desktops.get(0);
        List<Panel> panels = loadDesktopPanels(desktop, modelLoader);
        for (Panel panel: panels) {
            loadContainerItemChildren(panel, modelLoader);
        }
        
        List<AppWidgetItem> appWidgetList = getAppWidgetItems(desktop);
        // Widgets that were banned or whose load failed have no entry, so get returns null for
        // them below and their extra data stays null.
        Map<AppWidgetItem, byte[]> appWidgetExtraDatas = prepareWidgetFakeDatas(appWidgetList);
        // Views come from the live workspace and are matched to items of the copy by id, which
        // works because the copy was taken from the same database.
        Map<Long, View> viewsForFakeables = buildFakeableViews(LauncherApplication.getInstance().getWorkspaceView());
        
        for (final AppWidgetItem item: appWidgetList) {
            // Fake widgets are left untouched, and only real ones get a fresh snapshot.
            if (!item.isFake()) {
                final View appwidgetView = viewsForFakeables.get(item.getId());
                RunOnUISync.ExecuteOnUIThreadRunnable<Bitmap> runnable = new RunOnUISync.ExecuteOnUIThreadRunnable<Bitmap>() {
                    @Override
                    public Bitmap onExecuteUIThread() {
                        return ViewUtils.getViewBitmapWithoutStateChanges(appwidgetView);
                    }
                };
                // The drawing is handed to the handler's thread through RunOnUISync, and the
                // resulting bitmap comes back to this thread.
                Bitmap bitmap = new RunOnUISync(handler).runWork(runnable);
                
                FakeItemData fakeData = new FakeItemData();
                fakeData.setAppComponentName(item.getProviderName());
                fakeData.setIcon(bitmap);
                fakeData.setExtraDatas(appWidgetExtraDatas.get(item));
                item.setFakeData(fakeData);
                // Only the fakeData field of the item is written to the copied database.
                itemDao.save(item, "fakeData");
            }
        }
        
        itemDao.close();
    }

    /**
     * Loads config data one widget per call, so a widget whose load throws or is cancelled only
     * loses its own entry; the failure is logged and the loop goes on.
     */
    private Map<AppWidgetItem, byte[]> prepareWidgetFakeDatas(List<AppWidgetItem> appWidgetList) {
        List<AppWidgetItem> loadConfigParams = new ArrayList<AppWidgetItem>();
        Map<AppWidgetItem, byte[]> appWidgetExtraDatas = new HashMap<AppWidgetItem, byte[]>();
        String[] ignoreWidgetPackageList = context.getResources().getStringArray(R.array.widget_configdata_ban_lists);
        for (AppWidgetItem appWidgetItem : appWidgetList) {
            String packageName = appWidgetItem.getProviderName().getPackageName();
                          
            // check if packageName exist in ignore list
            boolean ingnoreListPassed = true;      
            if (ignoreWidgetPackageList != null) {
                // Arrays.binarySearch assumes the resource array is sorted in ascending order, so
                // the ban list must be kept sorted for matches to be found.
                if (Arrays.binarySearch(ignoreWidgetPackageList, packageName) >= 0) {
                    ingnoreListPassed = false;
                }                
            }

            if (ingnoreListPassed) {
                // The one-element list is reused, and clearing it first keeps each load limited to
                // the current widget.
                loadConfigParams.clear();
                loadConfigParams.add(appWidgetItem);
                
                try {
                    appWidgetExtraDatas.putAll(loadAppWidgetsConfigData(loadConfigParams));
                } catch(Throwable t) {
                    Log.d("LauncherApplication", "get widetData failed : " + packageName, t);
                }         
            } else {
                Log.d("LauncherApplication", "collect widget data ignored : " + packageName);
            }
        }
        return appWidgetExtraDatas;
    }

    /**
     * For example, a user icon record whose path points to a file that no longer exists is deleted
     * from the copy only, while the internal database keeps it.
     */
    private void prepareImageDataDao() {
        // Clearing first keeps paths from an earlier call out of the result.
        localIconsList.clear();
        ExternalSQLiteImageDataDao imageDataDao = new ExternalSQLiteImageDataDao(context);
        List<ImageData> localIconDatas = new ArrayList<ImageData>();
        localIconDatas.addAll(imageDataDao.findByTypes(ImageUris.presetType, "image"));
        localIconDatas.addAll(imageDataDao.findByTypes(ImageUris.userType, "image"));
        for (ImageData data : localIconDatas) {
            String iconPath = data.getData();
            if (!TextUtils.isEmpty(iconPath) && new File(iconPath).exists()) {
                localIconsList.add(iconPath);
            } else {
                imageDataDao.delete(data.getUri());
            }
        }
        
        imageDataDao.close();
    }

    /**
     * Empties the install-shortcut data in the copy, so the export carries none of it.
     */
    private void prepareInstallShortcutDataDao() {
        ExternalSQLiteInstallShortcutDataDao dataDao = new ExternalSQLiteInstallShortcutDataDao(context);
        dataDao.clear();
        dataDao.close(); 
    }

    public List<String> getDBFiles() {
        // The "files" blob folder is a directory inside the temp folder, so getFileList skips it
        // here, and getDBBlobFiles lists its contents instead.
        return getFileList(backupDBTempDir);
    }
    
    public List<String> getDBBlobFiles() {
        return getFileList(backupDBBlobDir);
    }
    
    public Set<String> getLocalMyIconFiles() {
        return localIconsList;
    }
    
    
    /**
     * Returns absolute paths of plain files directly in dir, without going into subfolders. It
     * relies on dir still existing, as created by the constructor.
     */
    private List<String> getFileList(File dir) {
        List<String> fileList = new ArrayList<String>();
        File[] files = dir.listFiles();
        for (File file: files) {
            if (!file.isDirectory()) {
                fileList.add(file.getAbsolutePath());
            }    
        }
        return fileList;
    }

    /**
     * Turns the asynchronous config loader into a blocking call. The lock is taken before posting,
     * so finish() cannot set the flag and signal until this thread is inside awaitUninterruptibly,
     * which releases the lock. If a cancellation leaves a null error cause, nothing is thrown and
     * an empty map comes back.
     */
    private Map<AppWidgetItem, byte[]> loadAppWidgetsConfigData(final List<AppWidgetItem> appWidgets) {
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        // A one-element array lets the anonymous listener set the flag, which is only read or
        // written while the lock is held.
        final boolean[] finished = new boolean[1];
        final Map<AppWidgetItem, byte[]> appWidgetExtraDatas = new HashMap<AppWidgetItem, byte[]>();
        // clear the error left by a previous load
        widgetConfigDataErrorCuase = null;
        lock.lock();
        try {
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    BuzzAppWidgetConfigDataLoader.Listener configLoaderListener = new BuzzAppWidgetConfigDataLoader.Listener() {
                        
                        // Takes the lock so that the flag write and the signal are seen by the
                        // waiting thread.
                        private void finish() {
                            lock.lock();
                            finished[0] = true;
                            condition.signalAll();
                            lock.unlock();
                        }
                        
                        @Override
                        public void onCancelled(BuzzAppWidgetConfigDataLoader loader) {
                            widgetConfigDataErrorCuase = (RuntimeException)loader.getErrorCause();
                            finish();
                        }

                        @Override
                        public void onProgressUpdate(int progress, int progressMax) {
                        }

                        @Override
                        public void onCompleted(BuzzAppWidgetConfigDataLoader loader,
                                Map<AppWidgetItem, byte[]> appWidgetItemExtraDatas) {
                            // Results go into the map that the waiting thread returns.
                            appWidgetExtraDatas.putAll(appWidgetItemExtraDatas);
                            finish();
                        }
                        
                    };
                    BuzzAppWidgetConfigDataLoader appWidgetConfigLoader = new BuzzAppWidgetConfigDataLoader(context, appWidgets, configLoaderListener);
                    // The loader is created on the handler's thread, and its work runs on the
                    // general executor.
                    appWidgetConfigLoader.executeOnExecutor(ThreadPoolManager.getGeneralExecutor(), new Void[0]);
                }
            });
            // The loop rechecks the flag to handle spurious wakeups, and awaitUninterruptibly
            // keeps an interrupt from ending the wait early.
            while (!finished[0]) {
                condition.awaitUninterruptibly();
            }
        } finally {
            lock.unlock();
        }
        if (widgetConfigDataErrorCuase != null) {
            throw widgetConfigDataErrorCuase;
        }
        return appWidgetExtraDatas;
    }

    /**
     * Collects every AppWidgetItem that ModelTreeUtil.traverse reaches from the desktop, in visit
     * order.
     */
    private List<AppWidgetItem> getAppWidgetItems(Desktop desktop) {
        final List<AppWidgetItem> widgetList = new ArrayList<AppWidgetItem>();
        ModelTreeUtil.traverse(desktop, new ModelTreeUtil.OnTraverseListener() {
            @Override
            public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
                if (item instanceof AppWidgetItem) {
                    widgetList.add((AppWidgetItem)item); 
                }
            }
        });
        
        return widgetList;
    }

    /**
     * Copies files that start with "b_" from getFilesDir into the blob folder. It also copies
     * every file in the databases folder whose name contains "home.db", so a file such as
     * "home.db-journal" is copied too. If a folder cannot be listed, listFiles returns null and
     * that step is skipped.
     */
    private void copyDBToExternal() {
        File internalDataDir = BackupEnv.getInternalDataDir(context);
        File filesDir = context.getFilesDir();
        File[] dbBlobFiles = filesDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(BackupEnv.DATABASE_BLOB_FILE_NAME_PREFIX);
            }
        });
        if (dbBlobFiles != null) {
            for (File file: dbBlobFiles) {
                FileHandler.copy(file, new File(backupDBBlobDir, file.getName()));
            }
        }
        
        File databaseDir = new File(internalDataDir, BackupEnv.DATABASE_DIR_NAME);
        File[] dataBaseFiles = databaseDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains(BackupEnv.DATABASE_FILE_NAME);
            }
        });
        
        if (dataBaseFiles != null) {
            for (File file: dataBaseFiles) {
                FileHandler.copy(file, new File(backupDBTempDir, file.getName()));
            }
        }
    }
    
    /**
     * Redirects the image data DAO to the copied home.db. close() closes the database that
     * getDatabase returns.
     */
    class ExternalSQLiteImageDataDao extends SQLiteImageDataDao {
        public ExternalSQLiteImageDataDao(Context context) {
            super(context);
        }
        
        @Override
        protected SQLiteDatabase onCreateDatabase(Context context) {
            File dbFile = new File(backupDBTempDir, BackupEnv.DATABASE_FILE_NAME);
            return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        
        public void close() {
            SQLiteDatabase db = getDatabase(BackupDBGenerator.this.context);
            db.close();
        }
    }
    
    /**
     * Like the other DAO subclasses it opens the copied home.db, and it also sends blob storage to
     * the temp blob folder, so blobs written by save land beside the copied ones.
     */
    public class ExternalSQLiteItemDao extends SQLiteItemDao {
        public ExternalSQLiteItemDao(Context context,
                ApplicationDataCache appDataCache) {
            super(context, appDataCache);
        }

        @Override
        protected SQLiteDatabase onCreateDatabase(Context context) {
            File dbFile = new File(backupDBTempDir, BackupEnv.DATABASE_FILE_NAME);
            return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        protected String getBlobStoragePath() {
            return backupDBBlobDir.getAbsolutePath();
        }
        
        public void close() {
            SQLiteDatabase db = getDatabase(BackupDBGenerator.this.context);
            db.close();
        }
    }
    
    /**
     * Points the install-shortcut DAO at the copied home.db so clear() only empties the export
     * copy.
     */
    class ExternalSQLiteInstallShortcutDataDao extends SQLiteInstallShortcutDataDao {
        public ExternalSQLiteInstallShortcutDataDao(Context context) {
            super(context);
        }

        @Override
        protected SQLiteDatabase onCreateDatabase(Context context) {
            File dbFile = new File(backupDBTempDir, BackupEnv.DATABASE_FILE_NAME);
            return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        
        public void close() {
            SQLiteDatabase db = getDatabase(BackupDBGenerator.this.context);
            db.close();
        }
    }
    
    /**
     * Gathers the panels that the loader reports as children of the desktop through the listener.
     */
    private List<Panel> loadDesktopPanels(Desktop desktop, ModelLoader modelLoader) {
        final List<Panel> panels = new ArrayList<Panel>();
        modelLoader.loadItemChildren(desktop, new LoaderListener<Panel>() {
            @Override
            public void onLoadItem(LoaderContext ctx, Panel item) {
                panels.add(item);
            }
        });

        return panels;
    }
    
    private List<AbsItem> loadContainerItemChildren(AbsItemContainer container, ModelLoader modelLoader) {
        final List<AbsItem> childItems = new ArrayList<AbsItem>();
        modelLoader.loadItemChildren(container, new LoaderListener<AbsItem>() {
            @Override
            public void onLoadItem(LoaderContext ctx, AbsItem item) {
                childItems.add(item);
            }
        });

        return childItems;
    }
    
    /**
     * Maps item id to view for each view whose tag is a FakeableItem. If two views carry the same
     * id, the one visited last wins.
     */
    private Map<Long, View> buildFakeableViews(WorkspaceView workspaceView) {
        final Map<Long, View> viewsForFakeables = new HashMap<Long, View>();
        
        ViewUtils.traverseViewTree(workspaceView, new ViewUtils.ViewTreeTraversalCallback() {
            @Override
            public void onTraverseView(View view) {
                if (view.getTag() instanceof FakeableItem) {
                    FakeableItem item = (FakeableItem)view.getTag();
                    viewsForFakeables.put(item.getId(), view);
                }
            }
        });
        
        return viewsForFakeables;
    }
}
