/*
 * Central names and path helpers for backups: file and folder names used on the device and inside
 * a backup archive, plus static methods that resolve the backup folders and the package data roots
 * of internal and external storage.
 */
package com.quabevik.aqua.launcher.app.backup;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quabevik.aqua.launcher.app.floatinglauncher.loader.LocalQuickAccessStorage;

import java.io.File;

public class BackupEnv {
    
    public static final int VERSION = 4;
    public static final String PREV_BACKUP_DST_DIR_PATH = "buzz_launcher";
    /**
     * The previous location is this root folder itself, while current backups go one level deeper
     * into its "backup" subfolder.
     */
    public static final String BACKUP_ROOT_DIR_PATH = "buzz_launcher";
    public static final String BACKUP_DST_DIR_PATH = BACKUP_ROOT_DIR_PATH + File.separator + "backup";
    public static final String BACKUP_FILE_EXT_WITH_DOT = ".bbak";
    public static final String BACKUP_WALLPAPER_FILE_NAME = "wallpaper.png";
    public static final String FLOATING_ITEM_FILE_NAME = LocalQuickAccessStorage.THEME_DATA_FOLDER_PATH;
    public static final String GESTURE_ACTION_ICONS_DIR_NAME = "gesture_icons";
    /**
     * Also used as a substring match when copying, so related files whose names contain it are
     * included.
     */
    public static final String DATABASE_FILE_NAME = "home.db"; 
    /**
     * Blob files of the database sit in the internal files folder and are recognised by this name
     * prefix.
     */
    public static final String DATABASE_BLOB_FILE_NAME_PREFIX = "b_";
    public static final String DATABASE_DIR_NAME = "databases";
    public static final String INFOBADGE_DATABASE_FILE_NAME = "infobadge.db";
    public static final String OBVATOR_DATABASE_FILE_NAME = "obvator.db";
    public static final String BACKUP_DESC_FILE_NAME = "description.xml";

    /**
     * 내부 파일이 백업 파일내에서 위치하는 디렉토리 파일명
     */
    public static final String INTERNAL_FILES_PATH_IN_BACKUP_FILE = "internal";
    
    /**
     * 외부 파일이 백업 파일내에서 위치하는 디렉토리 파일명
     */
    public static final String EXTERNAL_FILES_PATH_IN_BACKUP_FILE = "external";
    
    /**
     * 화면캡쳐가 백업 파일내에서 위치하는 디렉토리 파일명
     */
    public static final String SCREENSHOT_FILES_PATH_IN_BACKUP_FILE = "screenshots";
    
    /**
     * db 가 백업 파일내에서 위치하는 디렉토리 파일명
     */
    public static final String DB_PATH_IN_BACKUP_FILE = "db";
    
    /**
     * db 의 blob데이터가 백업 파일내에서 위치하는 sub 디렉토리 파일명
     */
    public static final String DB_BLOB_FILES_PATH_IN_BACKUP_FILE = DB_PATH_IN_BACKUP_FILE + File.separator + "blob";
    
 // shared_prefs 폴더 이름
    public static final String SHARED_PREFS_DIR_NAME = "shared_prefs";

    
    /**
     * 예전 버전에서 백업파일이 위치한곳으로 externalStorage 루트수준에 위치한다. 
     */
    public static File getPrevBackupDstDirectory() {
        // The mkdir result is not checked, so the returned folder may not exist.
        File backupDir = new File(Environment.getExternalStorageDirectory(), PREV_BACKUP_DST_DIR_PATH); 
        if (!backupDir.exists()) {
            backupDir.mkdir();
        }
        return backupDir;
    }
    
    /**
     * 백업파일이 위치한곳으로 externalStorage 아래 BACKUP_DST_DIR_PATH 에 위치한다.
     */
    public static File getBackupDstDirectory() {
        // mkdirs creates buzz_launcher as well as "backup" when they are missing.
        // The mkdirs result is not checked.
        File backupDir = new File(Environment.getExternalStorageDirectory(), BACKUP_DST_DIR_PATH); 
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        return backupDir;
    }
    
    public static File getInternalFileDir(Context context) {
        return context.getFilesDir();
    }
    
    /**
     * Cuts the internal files path back to the package folder that contains "databases" and
     * "shared_prefs".
     */
    public static File getInternalDataDir(Context context) {
        return getPackageDataRootPath(context.getFilesDir(), context.getPackageName());
    }
    
    /**
     * Returns null when external storage is unavailable, since getExternalFilesDir then returns
     * null.
     */
    public static File getExternalDataDir(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null)
            return null;
        return getPackageDataRootPath(externalFilesDir, context.getPackageName());
    }
    
    /**
     * For example, "/data/user/0/com.sample.app/files" with "com.sample.app" gives index 13, and
     * substring(0, 27) yields "/data/user/0/com.sample.app". The first match is used, and null is
     * returned when the name is absent.
     */
    public static File getPackageDataRootPath(File childFile, String packageName) {
        String path = childFile.getAbsolutePath();
        int packageIndex = path.indexOf(packageName);
        if (packageIndex == -1)
            return null;
        return new File(path.substring(0, packageIndex + packageName.length()));
    }
    
    /**
     * Walks dir depth-first and logs only file paths; folders are entered but not logged
     * themselves.
     */
    public static void logDirs(String dir) {
        File file = new File(dir);
        File[] subFiles = file.listFiles();
        for (File f: subFiles) {
            if (f.isDirectory()) {
                logDirs(f.getAbsolutePath());
            } else {
                Log.d("Backup", f.getAbsolutePath());
            }
        }
    }
}
