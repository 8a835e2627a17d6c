package app.effect;

import android.content.ComponentName;
import android.os.Environment;
import android.util.Log;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.common.util.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import jp.co.weltalin.android.customlog.BrowserIntentHelper;
import logging.ErrorLogger;

/**
 * Small shared helpers: random numbers for the particle effects, the ad SDK's log, checks of the
 * external storage (where icons and themes are kept), file preparation, the Yahoo! browser app and
 * matching of login ids.
 */
public final class FileUtils2 {
    private static final String TAG = "YJAdSdk";
    private static final String YBROWSER_PACKAGE = "jp.co.weltalin.android.ybrowser";
    private static final Random random = new Random();

    private FileUtils2() {
    }

    /** A random float from min (inclusive) to max (exclusive). */
    public static float randomInRange(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public static float randomFloat(float min, float max) {
        return randomInRange(min, max);
    }

    /** A random int from min (inclusive) to max (exclusive). */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static void log(int priority, String message, Throwable t) {
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, message);
    }

    public static void logDebug(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void logInfo(String message) {
        log(Log.INFO, message, null);
    }

    public static void logWarning(String message) {
        log(Log.WARN, message, null);
    }

    public static void logError(String message) {
        log(Log.ERROR, message, null);
    }

    public static String toLogString(String value) {
        return String.valueOf(value);
    }

    /** True when the external storage is not mounted for reading and writing. */
    public static boolean isExternalStorageUnavailable() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageNotAvailable() {
        return isExternalStorageUnavailable();
    }

    public static boolean isStorageUnavailable() {
        return isExternalStorageUnavailable();
    }

    /** Icon retries write to the external storage, so they wait while it is unavailable. */
    public static boolean isStorageLow() {
        return isExternalStorageUnavailable();
    }

    public static boolean isRetryBlocked() {
        return isExternalStorageUnavailable();
    }

    public static void copy(File src, File dst) {
        FileUtils.copyFile(src, dst);
    }

    public static void delete(File file) {
        FileUtils.deleteFile(file);
    }

    public static void deleteRecursively(File file) {
        FileUtils.deleteFile(file);
    }

    /** Makes the file's folder and removes an old file of that name, before it is written. */
    public static void prepareFile(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    /** Like prepareFile; a failure is logged, and the write that follows reports it. */
    public static void checkFile(File file) {
        try {
            prepareFile(file);
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
    }

    /** Creates the (empty) file and its folder. */
    public static void createFile(File file) {
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
    }

    public static boolean isYBrowserInstalled() {
        try {
            LauncherApplication.getInstance().getPackageManager().getPackageInfo(YBROWSER_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The browser setting names the Yahoo! browser app and it is installed. */
    public static boolean isYahooBrowserPreferred() {
        return new BrowserIntentHelper(LauncherApplication.getInstance(), 1).isYBrowserDefault();
    }

    public static boolean shouldOpenInBrowserApp() {
        return isYahooBrowserPreferred();
    }

    /**
     * The application is the Yahoo! browser and the browser is now installed, so its fake icon
     * has turned into the real app (the widget form of this check is in the home screen's
     * widget update, androidx.room.v_2).
     */
    public static boolean isFakeIconResolved(ApplicationData applicationData) {
        ComponentName componentName = applicationData == null ? null : applicationData.getComponentName();
        return componentName != null && YBROWSER_PACKAGE.equals(componentName.getPackageName()) && isYBrowserInstalled();
    }

    /** The Yahoo! browser app, whose widget is offered, is there. */
    public static boolean isEnabled() {
        return isYBrowserInstalled();
    }

    /** The list's entry equal to id, ignoring case; null when there is none. */
    public static String findMatching(List<String> ids, String id) {
        if (ids == null || id == null) return null;
        for (String each : ids) {
            if (id.equalsIgnoreCase(each)) return each;
        }
        return null;
    }

    public static String findInList(List<String> ids, String id) {
        return findMatching(ids, id);
    }
}
