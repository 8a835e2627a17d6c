/*
 * Names the files, versions and tables of four SQLite databases and provides one SQLiteOpenHelper
 * per database. OpenHelper handles home.db: onCreate builds the full schema for a fresh install,
 * while onUpgrade applies version-gated steps in ascending order and ends with a column-difference
 * pass. The other three helpers stay at version 1 and only create tables. InfoBadgeOpenHelper also
 * seeds disabled badge rows for the phone and SMS apps. home.db's version comes from DbVersion, so
 * raising that constant is what makes onUpgrade run on existing installs.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quabevik.aqua.launcher.model.dao.sqlite.migration.SQLiteDBUpgradeHelper;

import java.io.File;

import com.quabevik.common.util.file.FileUtils;

/**
 * Database and table names plus the SQLiteOpenHelper subclasses for home.db, infobadge.db,
 * obvator.db and animated_fenrevio_id.db.
 */
public class SQLiteDb {
	/**
	 * Named version codes; DATABASE_VERSION and the image data migration gate in onUpgrade both
	 * read this single constant, 27.
	 */
	public static enum DbVersion {
		MIGRATION_IMAGE_DATA_STORAGE_TARGET_VERSION(27);

		private final int versionCode;

		DbVersion(int versionCode) {
			this.versionCode = versionCode;
		}
	}

	public static final String DATABASE_NAME = "home.db";
	private final static int DATABASE_VERSION = DbVersion.MIGRATION_IMAGE_DATA_STORAGE_TARGET_VERSION.versionCode;

    public static final String TABLE_ITEMS = "items";
    public static final String TABLE_FAKE_PACKAGE_DATA = "fake_package_data";
    public static final String TABLE_CHANGED_COMPONENTNAMES = "changed_componentnames";
	public static final String TABLE_ANIMATED_FENREVIO_IDS = "animated_fenrevio_ids";
	public static final String TABLE_ANIMATED_ICON_URIS = "animated_icon_uris";
	public static final String TABLE_IMAGE_DATA = "image_data";
	public static final String TABLE_FAVORITE_MY_ICONS = "favorite_my_icons";
	public static final String TABLE_SERVICE_NOTICE = "service_notice_data";

    public static final String TABLE_INFO_BADGE_DATA = "info_badge_data";
    public static final String INFOBADGE_DATABASE_NAME = "infobadge.db";

    /**
     * Tables held in obvator.db; the statistics table name equals
     * SQLiteAppUsedStatisticsDao.TABLE.
     */
    public static final String TABLE_OBVATOR_ITEMS = "obvator_items";
    public static final String TABLE_OBVATOR_PREFS_DATA = "obvator_prefs_data";
    public static final String TABLE_APP_USED_STATISTICS_ITEMS = "app_used_statistics_items";
    public static final String OBVATOR_DATABASE_NAME = "obvator.db";
    public static final int OBVATOR_DATABASE_VERSION = 1;

	public static final String TABLE_INSTALL_SHORTCUT_DATA = "install_shortcut_data";
	public static final String TABLE_DOWNLOAD_FENREVIO_ID = "download_fenrevio_id";

	public static final String ANIMATED_FENREVIO_DATABASE_NAME = "animated_fenrevio_id.db";

    public static class OpenHelper extends SQLiteOpenHelper {
        /**
         * Lets onUpgrade reach the app's internal and external files directories.
         */
        private Context context;

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Runs only when home.db does not exist yet, and onUpgrade is not called for that install,
         * so any table an upgrade step adds must also be created here to exist on fresh installs.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(SQLiteItemDao.SQL_CREATE_TABLE);
        	db.execSQL(SQLiteFakePackageDataDao.SQL_CREATE_TABLE);
        	db.execSQL(SQLiteImageDataDao.SQL_CREATE_TABLE);
			db.execSQL(SQLiteInstallShortcutDataDao.SQL_CREATE_TABLE);
			db.execSQL(SQLiteDownloadFenrevioIdDao.SQL_CREATE_TABLE);
			db.execSQL(SQLiteFavoriteMyIconDao.SQL_CREATE_TABLE);
			// Uses IF NOT EXISTS, so running it over an existing table leaves that table
			// untouched.
			db.execSQL("\n            CREATE TABLE IF NOT EXISTS service_notice_data (\n                notice_id TEXT PRIMARY KEY,\n                notice_time TEXT,\n                notice_type TEXT,\n                notice_title TEXT,\n                notice_url TEXT,\n                notice_status INTEGER DEFAULT 0\n            )\n        ");
        }
        
        /**
         * A block runs when the upgrade crosses its version: oldVersion below it and newVersion at
         * or above it. A device going from 20 to 27 therefore runs the 22, 23, 25 and 27 steps in
         * that order within one call, then the image data migration and the column-difference
         * pass.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Gated on newVersion alone: it wipes the external files directory and recreates the
			// image data table empty.
			if (newVersion == 3 || newVersion == 4) {
				FileUtils.deleteFile(context.getExternalFilesDir(null));

				db.execSQL(SQLiteImageDataDao.SQL_DROP_TABLE);
				db.execSQL(SQLiteImageDataDao.SQL_CREATE_TABLE);
			} 

			// This instance serves only the final column-difference pass; the other steps use
			// fresh instances or static methods.
			SQLiteDBUpgradeHelper sqLiteDBUpgradeHelper = new SQLiteDBUpgradeHelper();

			if(oldVersion < 8 && newVersion >= 8) {
				changeBlobPathToRelative(db);
			}

			if(oldVersion < 9 && newVersion >= 9) {
				new SQLiteDBUpgradeHelper().onUpgradeDBToV9(db);
			}

			if(oldVersion < 10 && newVersion >= 10) {
				db.execSQL(SQLiteInstallShortcutDataDao.SQL_CREATE_TABLE);
			}

			if(oldVersion < 11 && newVersion >= 11) {
				db.execSQL(SQLiteDownloadFenrevioIdDao.SQL_CREATE_TABLE);
			}

			if(oldVersion<12 && newVersion>=12) {
				{	// remove old files : 'install_shortcut_data_path' folder
					// Deletes the old install_shortcut_data_path folder under the internal files
					// directory before the table is rebuilt empty.
					File oldInstallShortcutDataPath = new File(context.getFilesDir(), "install_shortcut_data_path");
					FileUtils.deleteFile(oldInstallShortcutDataPath);
				}

				db.execSQL(SQLiteInstallShortcutDataDao.SQL_DROP_TABLE);
				db.execSQL(SQLiteInstallShortcutDataDao.SQL_CREATE_TABLE);
			}

			if (oldVersion < 14 && newVersion >= 14) {
				new SQLiteDBUpgradeHelper().onUpgradeDBV13ToV14(db);
			}

			if(oldVersion < 16 && newVersion >= 16) {
				new SQLiteDBUpgradeHelper().onUpgradeDBV15ToV16(db);
			}

			if (oldVersion < 22 && newVersion >= 22) {
				new SQLiteDBUpgradeHelper().onUpgradeDBV21ToV22(db);
			}

			if (oldVersion < 23 && newVersion >= 23) {
				SQLiteDBUpgradeHelper.onUpgradeDBV22ToV23(db);
				SQLiteDBUpgradeHelper.onUpgradeDBV22ToV23OnImageData(db);
			}

			if (oldVersion < 25 && newVersion >= 25) {
				SQLiteDBUpgradeHelper.onUpgradeDBV24ToV25(db);
			}

			// With the enum at 27, this gate and the next pass for exactly the same upgrades, so
			// the v26-to-v27 step runs just before the image data storage migration.
			if (oldVersion < 27 && newVersion >= 27) {
				SQLiteDBUpgradeHelper.onUpgradeDBV26ToV27(db);
			}

			if (oldVersion < DbVersion.MIGRATION_IMAGE_DATA_STORAGE_TARGET_VERSION.versionCode
					&& newVersion >= DbVersion.MIGRATION_IMAGE_DATA_STORAGE_TARGET_VERSION.versionCode) {
				SQLiteDBUpgradeHelper.migrationImageDataStorage(db);
			}

			// Runs on every upgrade, after all gated steps, with the original version range.
			sqLiteDBUpgradeHelper.onUpgradeDBByColumnDiffs(db, oldVersion, newVersion);
		}

		/**
		 * Version-8 step: rewrites stored file paths in items to bare file names and deletes
		 * cached thumbnails.
		 */
		private void changeBlobPathToRelative(SQLiteDatabase db) {

			{	// strip directories from blob columns (names starting with "B"), keeping only the file name

				Cursor c = db.query(TABLE_ITEMS, null, null, null, null, null, null);
				if(c != null) {
					int columnCount = c.getColumnCount();

					while(c.moveToNext()) {
						ContentValues cv = new ContentValues();
						for(int i=0; i<columnCount; i++) {
							String columnName = c.getColumnName(i);
							String value = c.getString(i);
							// Only non-null values in columns whose names start with "B" are
							// shortened, so "dir/icon.png" becomes "icon.png"; other columns are
							// copied as they are.
							if(value != null && columnName.startsWith("B")) {
								File file = new File(value);
								value = file.getName();
							}
							cv.put(columnName, value);
							// The update is issued after each column is added, matching the row by
							// the _id value that cv holds at that point.
							db.update(TABLE_ITEMS, cv, "_id=?", new String[] { cv.getAsString("_id") });
						}
					}
					c.close();
				}
			}

			File dir = new File(context.getExternalFilesDir(null), "MyIcons" + File.separator + "image");
			// listFiles returns null when the directory is missing or unreadable, hence the null
			// check; only names ending in _thumb are deleted.
			File[] listFiles = dir.listFiles(file -> file.getName().endsWith("_thumb"));
			if(listFiles != null) {
				for(File file : listFiles) {
					file.delete();
				}
			}

			// Same thumbnail cleanup for the myicon folder.
			dir = new File(context.getExternalFilesDir(null), "MyIcons" + File.separator + "myicon");	
			File[] myiconFiles = dir.listFiles(file -> file.getName().endsWith("_thumb"));
			if(myiconFiles != null) {
				for(File file : myiconFiles) {
					file.delete();
				}
			}
			
		}
	}

    public static class InfoBadgeOpenHelper extends SQLiteOpenHelper {
        /**
         * Kept at 1, so the empty onUpgrade below is not invoked.
         */
        private static final int INFOBADGE_DATABASE_VERSION = 1;

        private Context context;

        public InfoBadgeOpenHelper(Context context) {
            super(context, INFOBADGE_DATABASE_NAME, null, INFOBADGE_DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Runs only on first creation of infobadge.db, so the seed rows are inserted once.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQLiteInfoBadgeDao.SQL_CREATE_TABLE);
            // The call and message badges (NotificationService counts them) show on the phone app and
            // the SMS app; they stay off until switched on in the badge settings.
            android.content.pm.ResolveInfo dialer = context.getPackageManager().resolveActivity(new android.content.Intent(android.content.Intent.ACTION_DIAL), 0);
            // resolveActivity returns null when nothing handles ACTION_DIAL; the null package then
            // makes addBadgeRow skip the row.
            addBadgeRow(db, "MissedCall", dialer != null ? dialer.activityInfo.packageName : null);
            // getDefaultSmsPackage returns null when no default SMS app is set, with the same
            // effect.
            addBadgeRow(db, "UnreadMessages", android.provider.Telephony.Sms.getDefaultSmsPackage(context));
        }

        /** A row for the launcher activity of [packageName]; none when the device has no such app. */
        private void addBadgeRow(SQLiteDatabase db, String updaterId, String packageName) {
            // A missing package, or a launch intent without a component, leaves the table without
            // that row.
            android.content.Intent launch = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch == null || launch.getComponent() == null) return;
            ContentValues cv = new ContentValues();
            cv.put(SQLiteInfoBadgeDao.COLUMN_UPDATERID, updaterId);
            cv.put(SQLiteInfoBadgeDao.COLUMN_COMPONENT, com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper.marshall(launch.getComponent()));
            // Seeded rows start at count 0, with enabled stored as the string "false".
            cv.put(SQLiteInfoBadgeDao.COLUMN_BADGE_COUNT, 0);
            cv.put(SQLiteInfoBadgeDao.COLUMN_ENABLED, String.valueOf(false));
            db.insert(SQLiteInfoBadgeDao.TABLE, null, cv);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * obvator.db is created with four tables, including app_used_statistics_items. Its empty
     * onUpgrade means a version bump changes no schema.
     */
    public static class ObvaTorOpenHelper extends SQLiteOpenHelper {

        private Context context;

        public ObvaTorOpenHelper(Context context) {
            super(context, OBVATOR_DATABASE_NAME, null, OBVATOR_DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Runs only when obvator.db is first created; the statistics DAO depends on the table made
         * here from its SQL_CREATE_TABLE.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQLiteObvaTorPrefsDao.SQL_CREATE_TABLE);
            db.execSQL(SQLiteObvaTorResultDao.SQL_CREATE_TABLE);
            db.execSQL(SQLiteAppChangeCountDao.SQL_CREATE_TABLE);
            db.execSQL(SQLiteAppUsedStatisticsDao.SQL_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

	/**
	 * Holds the animated fenrevio ID and animated icon tables; at version 1 only onCreate ever
	 * runs.
	 */
	public static class AnimatedFenrevioIdOpenHelper extends SQLiteOpenHelper {
		private static final int ANIMATED_FENREVIO_IDS_DATABASE_VERSION = 1;

		public AnimatedFenrevioIdOpenHelper(Context context) {
			super(context, ANIMATED_FENREVIO_DATABASE_NAME, null, ANIMATED_FENREVIO_IDS_DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQLiteAnimatedFenrevioIdDao.SQL_CREATE_TABLE);
			db.execSQL(SQLiteAnimatedIconIdDao.SQL_CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
