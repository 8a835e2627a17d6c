/*
 * Wipes the launcher's data and rebuilds it from a backup archive while carrying selected settings
 * and files across the wipe. restoreBackup queues two works on one SequentialWorkExecuter and
 * relays its completion or cancellation to the optional listener. ClearLauncherDataWork first
 * records the kept preference values and copies the kept files into external cache folders, then
 * deletes external and internal data. RestoreBackupFileWork unpacks the archive's entries and
 * wallpaper, then writes the kept values to persistant_prefs.xml and copies the kept files back.
 * The three keepers are built once in the constructor and shared by both works, so the clear step
 * must run before the restore step.
 */
package com.quabevik.aqua.launcher.app.backup;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.aqua.launcher.analytics.AppLaunchAnalyticsHelper;
import com.quabevik.aqua.launcher.analytics.BeaconEventHelper;
import com.quabevik.aqua.launcher.app.FeatureMarks;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.ImobileAdsHelper;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherVersionPrefs;
import com.quabevik.aqua.launcher.app.TargetingManager;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferencePrefs;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPrefs;
import com.quabevik.aqua.launcher.app.error.InvalidBackupFileException;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingPrefs;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs;
import com.quabevik.aqua.launcher.app.newfeature.NewFeatureControllerImpl;
import com.quabevik.aqua.launcher.app.settings.DefaultHomeSettingHelper;
import com.quabevik.aqua.launcher.app.view.UserGuideDialog;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditPref;
import com.quabevik.aqua.launcher.app.wallpaper.SearchHistoryCache;
import com.quabevik.aqua.launcher.gl.snow.SnowPrefs;
import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.aqua.launcher.util.legacy.FileHandler;
import com.quabevik.common.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

public class BackupFileRestorer {
	
	public interface OnRestoreCompleteListener {
		void onRestoreComplete();
		void onRestoreFailed(Throwable error);
	}
	
	/**
	 * Paths relative to the app files directory that fileKeeper copies out before the wipe and
	 * copies back after the restore.
	 */
	private static final String[] fileKeepingPaths = new String[] {"UsageTracking", "homepackbuzz_user_token_store", "homepackbuzz_devicd_id"};
	/**
	 * File names relative to the shared_prefs directory, kept across the restore by
	 * customPreferenceFileKeeper.
	 */
	private static final String[] preferenceKeepingNames = new String[] {"new_feature_preference.xml"};
	
	private Context context;
	/**
	 * One 4096-byte copy buffer is reused for every archive entry, so calls to
	 * writeFileFromZipEntryStream must not overlap.
	 */
	private byte[] buffer= new byte[4096];
	
	private PreferenceValueKeeper preferenceValueKeeper;
	private FileKeeper fileKeeper;
	private FileKeeper customPreferenceFileKeeper;
	private OnRestoreCompleteListener onRestorelistener;

    /**
     * Names passed to FileHandler.deleteFolderIfNeedKeep when the internal data directory is
     * wiped.
     */
    private final String[] dbKeepingValues = {"obvator.db", "infobadge.db"};
	/**
	 * Preference keys whose values ClearLauncherDataWork records before the wipe.
	 * RestoreBackupFileWork writes them to persistant_prefs.xml after the archive is unpacked.
	 */
	private final PrefsHelper.Key<?>[] preferKeepingValues;
	
	/**
	 * Three entries are built through the controller loader with the context field. The
	 * constructor therefore assigns context before it calls this method.
	 */
	private PrefsHelper.Key<?>[] createPreferKeepingValues() {
		return new PrefsHelper.Key<?>[] {
			InfoBadgePrefs.GLOBAL_ENABLE_STATE,
			InfoBadgePrefs.GMAIL_SELECTED_ACCOUNT_NAME,
			FenrevioServiceNotiState.NOTIFICATION_LAST_PULLING_TRY_TIME,
			FenrevioServiceNotiState.NOTIFICATION_RECENT_NOTI_TIME_CRETATED,
			FenrevioServiceNotiState.NOTIFICATION_IS_HOMEPACKBUZZ_ENTERED,
			FenrevioServiceNotiState.NOTIFICATION_FIRST_HOMESCREEN_SHOWN_TIME,
			FenrevioServiceNotiState.NOTIFICATION_IS_HELP_PAGE_ENTERED,
			HomePrefs.NotiMsgDontShowPrefs.PRIVACY_ON_UPLOAD,
			HomePrefs.SettingsPrefs.KEEP_PROCESS_ON_BACKGROUND,
			HomePrefs.SettingsPrefs.ICON_SIZE_OPTIMIZATION,
			HomePrefs.SettingsPrefs.IS_CONFIRMED_NOTIFICATION_SETTING_DIALOG,
			HomePrefs.SettingsPrefs.USE_ERROR_REPORT,
			LauncherVersionPrefs.PRE_VERSION,
			LauncherVersionPrefs.CURRENT_VERSION,
			CoachMarkPrefs.HOMMENU_INTRODUCE_STATUS_INDEX,
			CoachMarkPrefs.COACHMARK_ADDSCREEN_PASSED_STEP,
			CoachMarkPrefs.COACHMARK_RECOMMANDED_ICON_HINT,
			AppPreferencePrefs.IS_SET_APPPREFERENCE,
			LauncherAppWidgetHost.SelfStartListeningConfig.UPDATE_WIDGETVIEW,
			LauncherAppWidgetHost.SelfStartListeningConfig.INTERVAL,
			UserGuideDialog.UserGuidePrefs.IS_AVAILABLE_SHOW_ICON_CHANGE_DIALOG,
			UserGuideDialog.UserGuidePrefs.IS_AVAILABLE_SHOW_USER_GUIDE_DIALOG,
			BeaconEventHelper.LAUNCHER_INSTALLED_TIME,
			FeatureMarks.NEW_FEATURE_MARK_ICON_CHANGE,
			FeatureMarks.NEW_FEATURE_MARK_RECOMMANDED_ICON,
			LauncherVersionPrefs.IS_LAUNCHER_FIRST_INSTALLED,
            HomePrefs.HOMEMENU_EFFECT_ON_OFF,
            DefaultHomeSettingHelper.FIRST_HOMESCREEN_SHOWN_TIME,
            DefaultHomeSettingHelper.LAST_COACHMARK_SHOWN_TIME,
			SearchHistoryCache.WALLPAPER_SEARCH_HISTORY_ENABLED,
			HomePrefs.WALLPAPER_BROWSE_MULTI_BG_POPUP_SHOWN,
			HomePrefs.WALLPAPER_BROWSE_HISTORY_POPUP_SHOWN,
			HomePrefs.IMOBILE_LANDING_PAGE_LAST_MODIFIED,
			TargetingManager.TARGETING_POPUP_SHOW_TIME,
			TargetingManager.TARGETING_POPUP_FINISH,
			LauncherApplication.getInstance().getControllerLoader().createDefragLibCorePrefsController(context).getMemoryAdTargetingGenderPrefsHelper(),
			LauncherApplication.getInstance().getControllerLoader().createDefragLibCorePrefsController(context).getMemoryNotificationSettingPrefsHelper(),
			LauncherApplication.getInstance().getControllerLoader().createWidgetLibCorePrefsController(context).getSearchBrowserSettingPrefsHelper(),
			CoachMarkPrefs.COACHMARK_FLOATING_LAUNCHER_PASSED,
			FloatingPrefs.WILL_SHOW,
			CoachMarkPrefs.COACHMARK_APPDRAWER_PASSED,
			NewFeatureControllerImpl.WAS_SHOWN_RECOMMEND_WALLPAPER,
			NewFeatureControllerImpl.WAS_SHOWN_FEATURE_BADGE_DESIGN,
			NewFeatureControllerImpl.WAS_SHOWN_FEATURE_TOUCH_EFFECT,
			NewFeatureControllerImpl.WAS_SHOWN_MEMORY_CLEANER,
			AppLaunchAnalyticsHelper.AppLaunchAvgPrefs.TOTAL_APP_LAUNCH_COUNT,
			AppLaunchAnalyticsHelper.AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_HOMESCREEN,
			AppLaunchAnalyticsHelper.AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_ALLAPPS,
			AppLaunchAnalyticsHelper.AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_FAVORITE_APPS,
			AppLaunchAnalyticsHelper.AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_QUICK_ACCESS,
			AppLaunchAnalyticsHelper.AppLaunchAvgPrefs.LAST_POST_TIME,
			SnowPrefs.SNOW_TOGGLE,
			FloatingPrefs.SHOW_FLOATING_ALERTS,
			WorkspaceEditPref.IS_ENTERED_BADGE_STYLE,
			WorkspaceEditPref.IS_ENTERED_TOUCH_EFFECT,
			ImobileAdsHelper.LAST_SHOWN_TIME_IMOBILE_ADS,
			ImobileAdsHelper.ADTarget.AD_TARGET_IS_WOMEN
	};
	}
	
	
	public BackupFileRestorer(Context context) {
		this.context = context;
		this.preferKeepingValues = createPreferKeepingValues();
		
		this.preferenceValueKeeper = new PreferenceValueKeeper(context);
		// Kept files live under the files directory and are staged in persistant_files inside the
		// external cache directory.
		this.fileKeeper = new FileKeeper(context, context.getFilesDir(), BackupFileRestorer.getPersistantFilesTemporaryDir(context));
		File prefDir = new File(BackupEnv.getInternalDataDir(context), "shared_prefs");
		// Custom preference files are kept from shared_prefs under the internal data directory and
		// staged in a separate cache folder. This keeps them apart from the files staged by
		// fileKeeper.
		this.customPreferenceFileKeeper = new FileKeeper(context, prefDir, BackupFileRestorer.getPersistantPreferenceFilesTemporaryDir(context));
	}
	
	public void setOnRestoreCompleteListener(OnRestoreCompleteListener listener) {
		this.onRestorelistener = listener;
	}
	
	/**
	 * The clear work is queued before the restore work because the restore reads the keepers that
	 * the clear step fills. Failures in either work reach the listener through onCancel as
	 * onRestoreFailed.
	 */
	public void restoreBackup(final String filePath) {
		SequentialWorkExecuter workExecuter = new SequentialWorkExecuter();
		workExecuter.queueWork(new ClearLauncherDataWork(this.preferenceValueKeeper, this.fileKeeper, this.customPreferenceFileKeeper));
		workExecuter.queueWork(new RestoreBackupFileWork(filePath, this.preferenceValueKeeper, this.fileKeeper, this.customPreferenceFileKeeper));
		workExecuter.setWorkExecuterListener(new SequentialWorkExecuter.WorkExecuterListener() {
			@Override
			public void onComplete(SequentialWorkExecuter.ExecuteContext executeContext) {
				if(BackupFileRestorer.this.onRestorelistener != null)
					BackupFileRestorer.this.onRestorelistener.onRestoreComplete();
			}
			
			@Override
			public void onCancel(Throwable cancelCause) {
				if(BackupFileRestorer.this.onRestorelistener != null)
					BackupFileRestorer.this.onRestorelistener.onRestoreFailed(cancelCause);
			}
		});
		workExecuter.startWorks();
	}
	
	private void restoreFromBackupFile(String path) throws IOException, InvalidBackupFileException, Exception {
		BackupFile backupFile = null;
		try {
			//1. open backup file
			backupFile = new BackupFile(path);
			
			//2. check PackageName
			BackupDescription backupDesc = backupFile.getBackupDescription();
			
			// A backup made by a different package is rejected before anything is written. The
			// exception travels up to RestoreBackupFileWork, which hands it to
			// executeContext.cancel.
			if(!backupDesc.getAppPackageName().equals(context.getPackageName()))
				throw new InvalidBackupFileException("PackageName is not matched");
			
			//3. Unzip files and write to internal storage or external storage depends on path of zip entry
			Enumeration<? extends ZipEntry> entriesEnum = backupFile.entries();
			
			while(entriesEnum.hasMoreElements()) {
				ZipEntry curEntry = entriesEnum.nextElement();
				
				if(curEntry.isDirectory())
					continue;
				
				String filename = curEntry.getName();
				
				// Only data files (internal/external) and db/blob files are restored
				boolean isDataFiles = filename.startsWith("internal") || filename.startsWith("external");
				// Entries outside these four prefixes, such as wallpaper.png, are not copied as
				// files by this loop.
				boolean isBlobFiles = filename.startsWith(BackupEnv.DB_BLOB_FILES_PATH_IN_BACKUP_FILE) || filename.startsWith("db");
				
				if(!isDataFiles && !isBlobFiles)
					continue;
				
				InputStream is = backupFile.getInputStream(filename);
				
				// The entry stream is closed in finally, so a write failure does not leave it open
				// while the exception ends the loop.
				try {
					writeFileFromZipEntryStream(is, filename);
				} finally {
					is.close();
				}
			}
			
			// 4. restore wallpaper
			InputStream is = backupFile.getInputStream("wallpaper.png");
			
			// A missing wallpaper entry gives a null stream and is skipped. Decode and setBitmap
			// errors are swallowed, so a wallpaper problem never fails an otherwise finished
			// restore.
			if(is != null) {
				try {
					Bitmap wallpaper = BitmapFactory.decodeStream(is);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
					
					try {
						wallpaperManager.setBitmap(wallpaper);
					} catch(IOException e) {
					}
					
				} catch(Throwable e) {
				} finally {
					try {
						is.close();
					} catch(IOException e) {
					}
				}
			}
			
		} finally {
			// The archive is closed even when the package check or an entry write throws.
			if(backupFile != null)
				backupFile.close();
		}
	}

	/**
	 * Maps an archive entry name to a device path by swapping its prefix for a real directory. For
	 * example, "internal/shared_prefs/a.xml" gives suffix "/shared_prefs/a.xml" and becomes
	 * internalPath + "/shared_prefs/a.xml".
	 */
	private void writeFileFromZipEntryStream(InputStream is, String srcPath) throws IOException {
		String dstPath = null;
		String basePath = null;
		
		String internalPath = BackupEnv.getInternalDataDir(context).getAbsolutePath();
		String externalPath = BackupEnv.getExternalDataDir(context).getAbsolutePath();
		
		if(srcPath.startsWith("internal")) {
			String suffix = srcPath.substring("internal".length());
			basePath = internalPath;
			dstPath = internalPath + suffix;
		} else if(srcPath.startsWith("external")) {
			String suffix = srcPath.substring("external".length());
			basePath = externalPath;
			dstPath = externalPath + suffix;
		} else if(srcPath.startsWith(BackupEnv.DB_BLOB_FILES_PATH_IN_BACKUP_FILE)) {
			String appFilesPath = context.getFilesDir().getAbsolutePath();
			String suffix = srcPath.substring(BackupEnv.DB_BLOB_FILES_PATH_IN_BACKUP_FILE.length());
			basePath = appFilesPath;
			dstPath = appFilesPath + suffix;
		} else if(srcPath.startsWith("db")) {
			File dbDirectory = new File(internalPath, "databases");
			String dbDirectoryPath = dbDirectory.getAbsolutePath();
			String suffix = srcPath.substring("db".length());
			basePath = dbDirectoryPath;
			dstPath = dbDirectoryPath + suffix;
		}
		
		// Entries whose resolved path leaves their base directory are skipped silently. This
		// covers names such as "internal/../x".
		if(basePath != null && !isInsideDirectory(basePath, dstPath))
			return;
		
		// Parent directories are created first, so nested entries can be written into the freshly
		// wiped tree.
		FileHandler.makeDirectoryOnFilename(dstPath);
		FileOutputStream fos = new FileOutputStream(dstPath);
		
		int readed = -1;
		
		try {
			while(true) {
				readed = is.read(buffer);
				
				if(readed == -1)
					break;
				
				fos.write(buffer, 0, readed);
			}
		} finally {
			fos.close();
		}
	}
	
	/**
	 * Both paths are canonicalised, so ".." segments and symlinks are resolved before the
	 * comparison. Adding the separator rejects sibling names: with base "/data/app",
	 * "/data/app2/x" fails and "/data/app/x" passes. The base itself also fails.
	 */
	private static boolean isInsideDirectory(String basePath, String path) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}
	
	/**
	 * Runs first. It snapshots everything that must survive and then deletes the launcher's data.
	 */
	private class ClearLauncherDataWork implements SequentialWorkExecuter.Work {
		private PreferenceValueKeeper preferenceValueKeeper;
		private FileKeeper fileKeeper;
		private FileKeeper preferenceFileKeeper;
		
		public ClearLauncherDataWork(PreferenceValueKeeper preferenceValueKeeper, FileKeeper fileKeeper, FileKeeper preferenceFileKeeper) {
			this.preferenceValueKeeper = preferenceValueKeeper;
			this.fileKeeper = fileKeeper;
			this.preferenceFileKeeper = preferenceFileKeeper;
		}
		@Override
		public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
			try {
				// 1. backup pref values
				for(PrefsHelper.Key<?> key : preferKeepingValues)
					preferenceValueKeeper.backupKeyValue(key);
				
				for(final String keepPath : fileKeepingPaths)
					fileKeeper.addTargetFile(keepPath);
				
				for(final String path : preferenceKeepingNames)
					preferenceFileKeeper.addTargetFile(path);
				
				// Values and file paths are registered before the wipe, because reading them
				// afterwards would find the data gone.
				clearLauncherDatas();
				
			} catch (Exception e) {
				// Any failure, including one from the deletions, cancels the execute context with
				// an IOException wrapping the cause.
				executeContext.cancel(new IOException(e));
			} 
		}
		
		private void clearLauncherDatas() throws Exception {
			// clear files on external directory
			File externalDataFileDirectory = BackupEnv.getExternalDataDir(context);
			FileHandler.deleteFolder(externalDataFileDirectory);
			
			// The kept files are copied out after the external data is deleted but before the
			// internal directory is wiped. Otherwise they would be lost with it.
			fileKeeper.moveToTemporaryDirectory();
			preferenceFileKeeper.moveToTemporaryDirectory();
			
			// clear sharedPreferences, databases, files directory
			File internalDataFileDirectory = BackupEnv.getInternalDataDir(context);
			FileHandler.deleteFolderIfNeedKeep(internalDataFileDirectory, dbKeepingValues);

			// Destroy all app widget ids
			BuzzHomeAppWidgetManager bhwm = BuzzHomeAppWidgetManager.getInstance(BackupFileRestorer.this.context);
			// Widget ids are released because the restored data replaces the widgets they belonged
			// to.
			bhwm.deleteAllAppWidgetIds(BackupFileRestorer.this.context);
		}
	}

	/**
	 * Runs second. It unpacks the archive, then puts back what ClearLauncherDataWork kept.
	 */
	private class RestoreBackupFileWork implements SequentialWorkExecuter.Work {
		
		private PreferenceValueKeeper preferenceValueKeeper;
		private String path;
		private FileKeeper fileKeeper;
		private FileKeeper preferenceFileKeeper;
		
		public RestoreBackupFileWork(String filePath, PreferenceValueKeeper preferenceValueKeeper, FileKeeper fileKeeper, FileKeeper preferenceFileKeeper) {
			this.preferenceFileKeeper = preferenceFileKeeper;
			this.path = filePath;
			this.fileKeeper = fileKeeper;
			this.preferenceValueKeeper = preferenceValueKeeper;
		}
		
		@Override
		public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
			try {
				restoreFromBackupFile(path);
			} catch (Exception e) {
				// A failed restore cancels the context, but the steps below still run. Kept values
				// and files therefore return even when the archive is rejected.
				executeContext.cancel(e);
			} 
			
			try {
				// Each keeper step has its own try, so one failing step does not skip the others.
				// The values file is written after unpacking, so no archive entry can replace it.
				preferenceValueKeeper.writeValues(getPersistantPrefValueFile(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				fileKeeper.restorePersistantFiles();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				preferenceFileKeeper.restorePersistantFiles();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Reads persistant_prefs.xml from the files directory and hands it to PreferenceValueKeeper to
	 * apply the kept values.
	 */
	public static void restorePersistantPrefValues(Context context) {
		File targetFile = getPersistantPrefValueFile(context);
		PreferenceValueKeeper.restorePersistantPrefValues(context, targetFile);
	}
	
	private static File getPersistantPrefValueFile(Context context) {
		File appFileDirectory = context.getFilesDir();
		return new File(appFileDirectory, "persistant_prefs.xml");
	}
	
	private static File getPersistantPreferenceFilesTemporaryDir(Context context) {
		File externalCacheDirectory = context.getExternalCacheDir();
		return new File(externalCacheDirectory, "persistant_preference_files");
	}
	
	private static File getPersistantFilesTemporaryDir(Context context) {
		File externalCacheDirectory = context.getExternalCacheDir();
		return new File(externalCacheDirectory, "persistant_files");
	}
	

}
