/*
 * Builds a zip backup of the launcher's state and writes it to a stream the caller supplies.
 * createBackupFile queues a workspace load and then ZipWriteWork on a SequentialWorkExecuter, and
 * ZipWriteWork reads the loaded workspace from the execute context under the key "workspace".
 * makeBackupList generates an export DB and maps every source path to an entry name under db, the
 * blob path, internal or external. ZipWriteWork then writes those files, one JPEG per desktop
 * panel, a wallpaper PNG and description.xml, in that order. Whether the run completes or is
 * cancelled, the export DB temp folders are deleted before the listener, if one is set, is told.
 */
package com.quabevik.aqua.launcher.app.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.PanelScreenshotHelper;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.works.WorkspaceLoadWork;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.aqua.launcher.util.legacy.FileHandler;
import com.quabevik.common.util.RunOnUISync;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 백업파일 만들기용 유틸
 * 
 */
public class BackupFileMaker {
    /**
     * Log tag, used when a skipable source file is missing.
     */
    public static final String TAG = "BackupFileMaker";
    
    private Context context;
    /**
     * Passed to RunOnUISync for each panel capture. new Handler() binds to the Looper of the
     * thread that ran the constructor, so that thread needs a Looper.
     */
    private Handler handler;
    /**
     * Generates the export DB and supplies its file lists and the two temp paths that clearTempDir
     * deletes afterwards.
     */
    private BackupDBGenerator backupDBGenerator;
    /**
     * May stay null; both callbacks check it before calling.
     */
    private OnBackupListener backupListener;
    
    public BackupFileMaker(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.backupDBGenerator = new BackupDBGenerator(context);
    }

    /**
     * Collects absolute paths from four places: top-level files of getFilesDir, package-named
     * shared_prefs files, and every entry of the gesture_icons and floating item folders.
     * listFiles returns null for a missing or unreadable folder, so each null check lets such a
     * folder add nothing instead of throwing. The Set drops a path that shows up twice.
     */
    private Set<String> prepareInternalFiles() {
        Set<String> backupFiles = new HashSet<String>();
        
        File filesDataFile = context.getFilesDir();
        File[] additionFiles = filesDataFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Names starting with "b_" are left out, and so are subdirectories, so only plain
                // top-level files are kept.
                return !filename.startsWith("b_") && !new File(dir, filename).isDirectory();
            }
        });
        if (additionFiles != null) {
            for (File file : additionFiles) {
                backupFiles.add(file.getAbsolutePath());
            }
        }
        
        File internalDataDir = BackupEnv.getInternalDataDir(context);
        
        File preferenceDir = new File(internalDataDir, "shared_prefs");
        // Keeps a pref file only if its name contains the package name. For example,
        // "<package>_preferences.xml" is kept and a pref file written under another name is not.
        File[] prefFiles = preferenceDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains(context.getPackageName());
            }
        });
        if (prefFiles != null) {
            for (File file : prefFiles) {
                backupFiles.add(file.getAbsolutePath());
            }
        }
        
        File gestureDir = new File(BackupEnv.getInternalFileDir(context), "gesture_icons");
        // Every entry is taken here without a filter, unlike the files folder above.
        File[] gestureFiles = gestureDir.listFiles();
        if (gestureFiles != null) {
            for (File file : gestureFiles) {
                backupFiles.add(file.getAbsolutePath());
            }
        }
        
        File floatingDir = new File(BackupEnv.getInternalFileDir(context), BackupEnv.FLOATING_ITEM_FILE_NAME);
        File[] floatingFiles = floatingDir.listFiles();
        if (floatingFiles != null) {
            for (File file : floatingFiles) {
                backupFiles.add(file.getAbsolutePath());			
            }
        }
        
        return backupFiles;
    }
    
    /**
     * Resolves each icon URI used in the workspace to the data path stored in the icon manager's
     * DAO. URIs the DAO doesn't know, and records without a data path, are dropped without error,
     * so they never reach the backup list.
     */
    private Set<String> prepareUsedFenrevioMyIconFileLists(Workspace workspace) {
        Set<Uri> usedMyIcons = IconUtils.collectIconUris(workspace);
        Set<String> usedMyiconFiles = new HashSet<String>();
        IconManager iconManager = LauncherApplication.getInstance().getIconManager();
        ImageDataDao imageDao = iconManager.dao;
        
        for (Uri usedMyIcon : usedMyIcons) {
            // local 아이콘은 Backup Db에서 백업하고, fenrevio 용 아이콘들만 추출한다.
            if (!IconUtils.isImageUriString(usedMyIcon.toString())) {
                // The URI is normalized first, so the lookup matches however the DAO keys its
                // records.
                ImageData imageData = imageDao.findByUri(iconManager.normalizeUri(usedMyIcon.toString()));
                if (imageData != null) {
                    String dataFile = imageData.getData();
                    if (dataFile != null) {
                        usedMyiconFiles.add(dataFile);
                    }
                }
            }
        }

        return usedMyiconFiles;
    }
    
    public void setOnBackupListener(OnBackupListener listener) {
        this.backupListener = listener;
    }

    /**
     * Runs on both complete and cancel, so a failed backup also removes the export DB files.
     */
    private void finishBackup() {
        clearTempDir();
    }
    
    private void clearTempDir() {
        // These are the same two roots that makeBackupList strips when it builds entry names.
        FileHandler.deleteFolder(new File(backupDBGenerator.getBackupDBPath()));
        FileHandler.deleteFolder(new File(backupDBGenerator.getBackupDBBlobDatasPath()));
    }
    
    /**
     * The order of the works matters: ZipWriteWork needs the workspace that WorkspaceLoadWork
     * leaves in the execute context. Once the zip stream is opened, closing it also closes
     * outStream, because ZipOutputStream and BufferedOutputStream close the stream they wrap.
     */
    public void createBackupFile(OutputStream outStream) {
        SequentialWorkExecuter executer = new SequentialWorkExecuter();
        executer.queueWork(new WorkspaceLoadWork());
        executer.queueWork(new ZipWriteWork(outStream));
        // The listener is set before startWorks, so neither callback can be missed.
        executer.setWorkExecuterListener(new SequentialWorkExecuter.WorkExecuterListener() {
            @Override
            public void onComplete(SequentialWorkExecuter.ExecuteContext executeContext) {
                finishBackup();
                if (backupListener != null)
                    backupListener.onBackupComplete();
            }
            @Override
            public void onCancel(Throwable e) {
                finishBackup();
                if (backupListener != null)
                    backupListener.onBackupFailed(e);
            }
        });
        executer.startWorks();
    }
    
    /**
     * Writes the zip inside the executer. Its single 4096-byte buffer is reused for every file
     * copy.
     */
    private class ZipWriteWork implements SequentialWorkExecuter.Work {

        private OutputStream outStream;
        private byte[] buffer = new byte[4096];
        
        public ZipWriteWork(OutputStream outStream) {
            this.outStream = outStream;
        }
        
        @Override
        public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
            Workspace workspace = (Workspace)executeContext.getPreviousWorkResult("workspace");
            
            List<BackupFileInfo> backupFiles;
            // If building the list fails, the backup is cancelled before any zip stream exists, so
            // outStream is neither written to nor closed.
            try {
                backupFiles = makeBackupList(workspace);
            } catch (Exception e) {
                executeContext.cancel(e);
                return;
            }

            ZipOutputStream zos = null;
            try {
                BackupDescription description = createBackupDescription();
                zos = new ZipOutputStream(new BufferedOutputStream(outStream));

                // backup db & files
                for (BackupFileInfo backupFileInfo : backupFiles) {
                    File file = new File(backupFileInfo.originFilePath);
                    if (!file.exists() && backupFileInfo.skipable) {
                        Log.d(TAG, "can't found file, but skipable file, " + backupFileInfo.originFilePath);
                        continue;
                    }
                    
                    String filename = backupFileInfo.dstFilePath;
                    // The entry name is the mapped path from makeBackupList, for example
                    // "db/launcher.db" or "internal/shared_prefs/a.xml".
                    ZipEntry anEntry = new ZipEntry(filename);
                    zos.putNextEntry(anEntry);
                    writeFileToZipOutputStream(zos, file);
                    zos.closeEntry();
                }

                // make panel screen shots
                List<String> panelScreenShots = writePanelScreenShots(zos, LauncherApplication.getInstance().getWorkspaceView());
                // The screenshots come after all files, and their entry names are recorded for the
                // description.
                description.setScreenshotFilenames(panelScreenShots);

                // wallpaper
                String wallpaperFilename = writeWallpaper(zos);
                description.setWallpaperFilename(wallpaperFilename);

                // description xml
                writeDescriptionToZip(zos, description);
                
            } catch (Throwable e) {
                executeContext.cancel(e);
            } finally {
                if (zos != null) {
                    try {
                        // close flushes the buffered stream and writes the zip central directory.
                        // Without it the archive cannot be read.
                        zos.close();
                    } catch (IOException e) {
                        executeContext.cancel(e);
                    } 
                }
            }
        }
        
        private void writeDescriptionToZip(ZipOutputStream zos, BackupDescription description) throws Exception {
            // The fixed name puts description.xml at the root of the zip. Simple XML's Persister
            // serializes the annotated description straight into the open entry.
            ZipEntry descEntry = new ZipEntry("description.xml");
            zos.putNextEntry(descEntry);
            Serializer serializer = new Persister();
            serializer.write(description, zos);
            zos.closeEntry();
        }
        
        /**
         * Copies the file in buffer-sized chunks until read returns -1 at end of file. The input
         * is closed in finally even if a zip write throws. A missing file makes the
         * FileInputStream constructor throw before the try block.
         */
        private void writeFileToZipOutputStream(ZipOutputStream zos, File f) throws IOException {
            final FileInputStream in = new FileInputStream(f);
            try {
                int len;
                while ((len = in.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        }
        
        /**
         * One entry per child of the desktop view. With 3 panels this writes screenshots/0.jpg,
         * 1.jpg and 2.jpg, since File.separator is "/" on Android. The name is added to the list
         * before its capture succeeds, and a null capture throws and ends the whole backup.
         */
        private List<String> writePanelScreenShots(ZipOutputStream zos, final WorkspaceView workspaceView) throws IOException {
            List<String> filenames = new ArrayList<String>();
            int panelCount = workspaceView.getDesktopView().getChildCount();
            
            for (int panelNo = 0 ; panelNo < panelCount ; ++panelNo) {
                ZipEntry anEntry = new ZipEntry("screenshots" + File.separator + panelNo + ".jpg");
                zos.putNextEntry(anEntry);
                filenames.add(anEntry.getName());

                // The anonymous runnable can only capture a final local, so the loop counter is
                // copied here.
                final int idx = panelNo;
                RunOnUISync.ExecuteOnUIThreadRunnable<Bitmap> runnable = new RunOnUISync.ExecuteOnUIThreadRunnable<Bitmap>() {
                    @Override
                    public Bitmap onExecuteUIThread() {
                        // The capture reads views, so it runs on the UI thread while this work
                        // thread waits.
                        return PanelScreenshotHelper.getPanelCapturedBitmap(workspaceView, idx, 1.0f, true, false, false);
                    }
                };
                
                // 면별로 UI 스레드에서 캡처하고 결과가 나올 때까지 대기한다.
                Bitmap bitmap = new RunOnUISync(handler).runWork(runnable);
                if (bitmap == null) { 
                    throw new RuntimeException("Capture panel failed");
                } else {
                    // JPEG at quality 80. The bitmap is recycled right after compressing, which
                    // frees its pixels before the next panel is captured.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, zos);
                    bitmap.recycle();
                }

                zos.closeEntry();
            }
            
            return filenames;
        }
        
        
        /**
         * The entry is always created and its name is always returned. If no wallpaper bitmap is
         * available, the entry is empty but the description still names wallpaper.png. PNG is
         * lossless, so the quality value 100 has no effect.
         */
        private String writeWallpaper(ZipOutputStream zos) throws IOException {
            String wallPaperFilename = "wallpaper.png";
            ZipEntry anEntry = new ZipEntry(wallPaperFilename);
            zos.putNextEntry(anEntry);
            
            Bitmap wallpaperBitmap = LauncherUtils.getWallPaperBitmap(context);
            if (wallpaperBitmap != null) {
                wallpaperBitmap.compress(Bitmap.CompressFormat.PNG, 100, zos);	
            }
            
            zos.closeEntry();
            return wallPaperFilename;
        }
        
        /**
         * The timestamp is milliseconds since the epoch at the moment the zip is written. The
         * version code and name come from the running application.
         */
        private BackupDescription createBackupDescription() {
            BackupDescription description = new BackupDescription();
            description.setVersion(4);
            description.setTimeStamp(System.currentTimeMillis());
            description.setAppPackageName(context.getPackageName());
            description.setLauncherVersionCode(LauncherApplication.getInstance().getVersionCode());
            description.setLauncherVersionName(LauncherApplication.getInstance().getVersionName());
            return description;
        }
    }
    
    /**
     * Entries are listed in this order: export DB, its blobs, internal files, fenrevio icons, then
     * local icons. Every destination name must be unique across the lists, because ZipOutputStream
     * rejects a repeated entry name with a ZipException, which cancels the backup.
     */
    private List<BackupFileInfo> makeBackupList(Workspace workspace) {
        List<BackupFileInfo> backupFiles = new ArrayList<BackupFileInfo>();
        
        // Create the export DB.
        backupDBGenerator.createExportDB();
        
        //1. make db file backup list
        String dbPath = backupDBGenerator.getBackupDBPath();
        for (String dbFile : backupDBGenerator.getDBFiles()) {
            // The DB folder's path is replaced with "db". For example, with dbPath "/x/backupdb",
            // "/x/backupdb/launcher.db" becomes "db/launcher.db". String.replace changes every
            // occurrence, not only the leading one.
            BackupFileInfo backupFileInfo = new BackupFileInfo(dbFile, dbFile.replace(dbPath, "db"));
            backupFiles.add(backupFileInfo);
        }
        
        //2. make db blob files backup list
        String dbBlobPath = backupDBGenerator.getBackupDBBlobDatasPath();
        for (String blobFile : backupDBGenerator.getDBBlobFiles()) {
            BackupFileInfo backupFileInfo = new BackupFileInfo(blobFile, blobFile.replace(dbBlobPath, BackupEnv.DB_BLOB_FILES_PATH_IN_BACKUP_FILE));
            backupFiles.add(backupFileInfo);
        }
        
        // These are HashSets, so the entry order inside each of the three groups is not defined.
        Set<String> srcInternalFiles = prepareInternalFiles();
        Set<String> srcFenrevioMyiconFiles = prepareUsedFenrevioMyIconFileLists(workspace);
        Set<String> srcLocalMyiconFiles = backupDBGenerator.getLocalMyIconFiles();
        
        //3. make internal files backup list
        String internalPath = BackupEnv.getInternalDataDir(context).getAbsolutePath();
        for (String srcFile : srcInternalFiles) {
            // A path that doesn't contain internalPath keeps its absolute form as the entry name.
            // For example, "/data/data/pkg/shared_prefs/a.xml" with internalPath "/data/data/pkg"
            // becomes "internal/shared_prefs/a.xml".
            BackupFileInfo backupFileInfo = new BackupFileInfo(srcFile, srcFile.replace(internalPath, "internal"));
            backupFiles.add(backupFileInfo);
        }
        
        //4. make myicon backup list
        String externalPath = BackupEnv.getExternalDataDir(context).getAbsolutePath();
        for (String srcFile : srcFenrevioMyiconFiles) {
            // Fenrevio icons are marked skipable, so a file that no longer exists is left out. A
            // missing file from any other list makes FileInputStream throw, which cancels the
            // whole backup.
            BackupFileInfo backupFileInfo = new BackupFileInfo(srcFile, srcFile.replace(externalPath, "external"), true);	
            backupFiles.add(backupFileInfo);
        }
        
        for (String srcFile : srcLocalMyiconFiles) {
            // Uses the same external mapping as the fenrevio icons but is not skipable, so a
            // missing local icon file fails the backup.
            BackupFileInfo backupFileInfo = new BackupFileInfo(srcFile, srcFile.replace(externalPath, "external"));
            backupFiles.add(backupFileInfo);
        }
        
        return backupFiles;
    }
    
    /**
     * Holds a source path, its zip entry name, and whether a missing source may be skipped. The
     * two-argument constructor sets skipable to false.
     */
    private class BackupFileInfo {
        String originFilePath;
        String dstFilePath;
        boolean skipable;
        
        public BackupFileInfo(String origin, String dst) {
            this(origin, dst, false);
        }

        public BackupFileInfo(String origin, String dst, boolean skipable) {
            this.originFilePath = origin;
            this.dstFilePath = dst;
            this.skipable = skipable;
        }
    }
    
    /**
     * onBackupComplete is called from the executer's complete callback and onBackupFailed from its
     * cancel callback, each after the temp folders are deleted.
     */
    public interface OnBackupListener {
        void onBackupComplete();
        void onBackupFailed(Throwable e);
    }
}
