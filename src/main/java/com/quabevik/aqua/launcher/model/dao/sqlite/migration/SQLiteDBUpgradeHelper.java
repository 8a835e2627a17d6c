/*
 * Moves the launcher's SQLite database between schema versions, either with direct DDL for one
 * version step or by rebuilding a table row by row. For the items table, each row goes through a
 * chain of per-version column diffs. getNextColumnDiffData picks the next step,
 * addUnusedColumnsInfo appends removals for source columns that are no longer written, and
 * upgradeRowData rewrites the row before it goes into a rebuilt table. The fake_package_data and
 * download_fenrevio_id rebuilds follow the same pattern: create a temp table, copy, drop, rename.
 * The icon-storage migration moves the files first and then rewrites their stored paths.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite.migration;

import app.text.TextBuilders;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteDownloadFenrevioIdDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteFakePackageDataDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteFavoriteMyIconDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.migration.ColumnDiffData.ColumnDiffInfo;
import com.quabevik.aqua.launcher.model.dao.sqlite.migration.ColumnDiffData.Op;
import com.quabevik.common.util.file.FileUtils;

import app.fenrevio.icons.IconManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLiteDBUpgradeHelper {

    /**
     * Diff steps filled by the constructor. getNextColumnDiffData returns the first match in this
     * order, so the entries must stay in ascending version order.
     */
    private final List<ColumnDiffData> itemColumnDiffDatas = new ArrayList<ColumnDiffData>();

    public SQLiteDBUpgradeHelper() {
        initItemColumnDiffDatas();
    }

    /**
     * For each type code, gathers the columns that Change and New entries read from and those they
     * write to. A column that is read but never written gets one Remove entry appended to that
     * type's list, in place. Example: a Change from {I3} to {I6} leaves I3 unused, so Remove {I3}
     * is added. Change entries need non-null old and new arrays, and New entries need a non-null
     * new array, or Collections.addAll fails.
     */
    private Map<Integer, List<ColumnDiffInfo>> addUnusedColumnsInfo(Map<Integer, List<ColumnDiffInfo>> columnDiffInfoMap) {
        for (int entityTypeCode : columnDiffInfoMap.keySet()) {
            Set<String> newColumnNames = new HashSet<String>();
            Set<String> oldColumnNames = new HashSet<String>();
            for (ColumnDiffInfo columnDiffInfo : columnDiffInfoMap.get(entityTypeCode)) {
                if (columnDiffInfo.operation == Op.Change) {
                    Collections.addAll(oldColumnNames, columnDiffInfo.oldColumnName);
                    Collections.addAll(newColumnNames, columnDiffInfo.newColumnName);
                } else if (columnDiffInfo.operation == Op.New) {
                    if (columnDiffInfo.oldColumnName != null && columnDiffInfo.oldColumnName.length > 0)
                        Collections.addAll(oldColumnNames, columnDiffInfo.oldColumnName);
                    Collections.addAll(newColumnNames, columnDiffInfo.newColumnName);
                }
            }
            oldColumnNames.removeAll(newColumnNames);
            if (!oldColumnNames.isEmpty()) {
                ColumnDiffInfo unusedColumnDiffInfo = new ColumnDiffInfo();
                unusedColumnDiffInfo.operation = Op.Remove;
                unusedColumnDiffInfo.oldColumnName = new String[oldColumnNames.size()];
                unusedColumnDiffInfo.oldColumnName = oldColumnNames.toArray(unusedColumnDiffInfo.oldColumnName);
                // Appended at the end of the list, so upgradeRowData applies this removal after
                // every copy that reads the column.
                columnDiffInfoMap.get(entityTypeCode).add(unusedColumnDiffInfo);
            }
        }
        return columnDiffInfoMap;
    }

    /**
     * Returns the first step whose from-version is at least version and whose to-version is at
     * most newVersion, or null if none fits. Example with version 5 and newVersion 14: V4ToV5
     * fails because 4 < 5, and V5ToV6 matches. Once version is 6, the next match is V12ToV13,
     * since no registered step starts between 6 and 11.
     */
    private ColumnDiffData getNextColumnDiffData(int version, int newVersion){
        for (ColumnDiffData columnDiffData : itemColumnDiffDatas) {
            if ((columnDiffData.getFromVersion()>=version) && (columnDiffData.getToVersion()<=newVersion)) {
                return columnDiffData;
            }
        }

        return null;
    }

    /**
     * Registers the item diff steps once per helper instance. Version ranges with no entry here,
     * such as 6 to 12, change no item columns through the diff path.
     */
    private void initItemColumnDiffDatas() {
		// Column(items) 비교를 통해 기기 사용중 버전에 따라 변경되는 데이터를 정의한다.
        itemColumnDiffDatas.add(new ColumnDiffV4ToV5());
        itemColumnDiffDatas.add(new ColumnDiffV5ToV6());
        itemColumnDiffDatas.add(new ColumnDiffV12ToV13());
        itemColumnDiffDatas.add(new ColumnDiffV13ToV14());
        itemColumnDiffDatas.add(new ColumnDiffV14ToV15());
        itemColumnDiffDatas.add(new ColumnDiffV16ToV17());
        itemColumnDiffDatas.add(new ColumnDiffV17ToV18());
        itemColumnDiffDatas.add(new ColumnDiffV18ToV19());
        itemColumnDiffDatas.add(new ColumnDiffV19ToV20());
        itemColumnDiffDatas.add(new ColumnDiffV20ToV21());
        itemColumnDiffDatas.add(new ColumnDiffV22ToV23());
    }

	/**
	 * Copies each entry of the old MyIcons folder under the app's external files directory into
	 * IconManager's icon folder and deletes the old folder. It then rewrites the stored paths in
	 * image_data's data and animatedData columns from the old folder path to the new one.
	 */
	public static void migrationImageDataStorage(SQLiteDatabase db) {
		File oldCustomIconDir = new File(LauncherApplication.getInstance2().getApplicationContext().getExternalFilesDir(null), "MyIcons");
		File newCustomIconDir = IconManager.getMyIconsDir();

		File[] oldPathCustomIconFileArr = oldCustomIconDir.listFiles();
		// listFiles gives null when the old folder is absent or can't be listed. The copy and
		// delete are then skipped, but the path rewrite below still runs.
		if(oldPathCustomIconFileArr != null) {
			for (File fileData : oldPathCustomIconFileArr) {
				FileUtils.copyFilesRecursive(fileData, newCustomIconDir);
			}
			FileUtils.deleteFile(oldCustomIconDir);
		}

		final String oldPath = oldCustomIconDir.getAbsolutePath();
		final String newPath = newCustomIconDir.getAbsolutePath();

		final String tableName = "image_data";

		final String dataColumn = "data";
		migrationImageDataStorage(tableName, dataColumn, db, oldPath, newPath);

		final String animatedDataColumn = "animatedData";
		migrationImageDataStorage(tableName, animatedDataColumn, db, oldPath, newPath);
	}

	private static void migrationImageDataStorage(String tableName, String columnName, SQLiteDatabase db, String oldPath, String newPath) {
		// Builds one UPDATE for the given column that applies REPLACE of the old path by the new
		// path, limited by LIKE with a trailing % to values starting with the old path. SQLite's
		// REPLACE swaps every occurrence inside the value, not only the prefix.
		final StringBuilder query = new StringBuilder();
		query.append("UPDATE ").append(tableName).append(" SET ").append(columnName).append(" = REPLACE (");
		TextBuilders.appendFour(query, columnName, ",'", oldPath, "','");
		TextBuilders.appendFour(query, newPath, "') WHERE ", columnName, " LIKE '");
		query.append(oldPath).append("%'");
		db.execSQL(query.toString());
	}

    /**
     * Widens items with int columns 20 to 39, string columns 20 to 39 and blob columns 4 to 11.
     * Names come from SQLiteItemDao's column-name helpers.
     */
    public static void onUpgradeDBV22ToV23(final SQLiteDatabase db) {
        try {
            db.beginTransaction();

            // Each statement names the column of the previous index, so the first one refers to
            // index 19. Twenty columns are added here, twenty in the next loop and eight in the
            // blob loop.
            for(int ii = 20; ii < 40 ; ii ++) {
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE ");
                sb.append("items");
                sb.append(" ADD COLUMN ");
                sb.append(SQLiteItemDao.getIntColumnName(ii));
                sb.append(" INTEGER AFTER ");
                sb.append(SQLiteItemDao.getIntColumnName(ii-1));

                db.execSQL(sb.toString());
            }

            for(int ii = 20; ii < 40 ; ii ++) {
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE ");
                sb.append("items");
                sb.append(" ADD COLUMN ");
                sb.append(SQLiteItemDao.getStringColumnName(ii));
                sb.append(" TEXT AFTER ");
                sb.append(SQLiteItemDao.getStringColumnName(ii-1));

                db.execSQL(sb.toString());
            }

            for(int ii = 4; ii < 12 ; ii ++) {
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE ");
                sb.append("items");
                sb.append(" ADD COLUMN ");
                sb.append(SQLiteItemDao.getBlobColumnName(ii));
                sb.append(" TEXT AFTER ");
                sb.append(SQLiteItemDao.getBlobColumnName(ii-1));

                db.execSQL(sb.toString());
            }
            // Success is marked only after every ALTER has run. endTransaction in finally then
            // commits; otherwise it rolls back. An IllegalStateException is swallowed after the
            // rollback, while SQL errors from execSQL propagate after it.
            db.setTransactionSuccessful();
        } catch(final IllegalStateException e) {
            // nothing
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds animatedUri and animatedData to image_data in one transaction, so if either ALTER fails
     * neither column stays.
     */
    public static void onUpgradeDBV22ToV23OnImageData(final SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER TABLE image_data ADD COLUMN animatedUri TEXT");
            db.execSQL("ALTER TABLE image_data ADD COLUMN animatedData TEXT");
            db.setTransactionSuccessful();
        } catch(final IllegalStateException e) {
            // nothing
        } finally {
            db.endTransaction();
        }
    }

    public static void onUpgradeDBV24ToV25(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // SQLite accepts NOT NULL on an added column only with a non-null default, so every
            // existing row takes -1.
            db.execSQL("ALTER TABLE download_fenrevio_id ADD COLUMN last_send_time TEXT NOT NULL DEFAULT -1");
            db.setTransactionSuccessful();
        } catch(final IllegalStateException e) {
            // nothing
        } finally {
            db.endTransaction();
        }
    }

    public static void onUpgradeDBV26ToV27(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // IF NOT EXISTS lets this run without failing on a database that already has the
            // table.
            db.execSQL("\n            CREATE TABLE IF NOT EXISTS service_notice_data (\n" +
                    "                notice_id TEXT PRIMARY KEY,\n" +
                    "                notice_time TEXT,\n" +
                    "                notice_type TEXT,\n" +
                    "                notice_title TEXT,\n" +
                    "                notice_url TEXT,\n" +
                    "                notice_status INTEGER DEFAULT 0\n" +
                    "            )\n        ");
            db.setTransactionSuccessful();
        } catch(final IllegalStateException e) {
            // nothing
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Opens no transaction of its own. Existing image_data rows get date_updated 0, and the
     * favorite-icon table comes from the DAO's create statement.
     */
    public void onUpgradeDBV21ToV22(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE image_data ADD COLUMN date_updated INTEGER DEFAULT 0");
        db.execSQL(SQLiteFavoriteMyIconDao.SQL_CREATE_TABLE);
    }

    public void onUpgradeDBByColumnDiffs(SQLiteDatabase db, int oldVersion, int newVersion) {
        // String.replace rewrites every occurrence of items, so the DAO's statement must use that
        // word only as the table name for temp_items to get the same columns.
        db.execSQL(SQLiteItemDao.SQL_CREATE_TABLE.replace("items", "temp_items"));

        Cursor cursor = db.query("items", null, null, null, null, null, null);
        final int columnCount = cursor.getColumnCount();
        // Each row's dtype value is the type code that selects its diffs. items must have a dtype
        // column, because getColumnIndex returns -1 otherwise and reading index -1 fails.
        final int dTypeIndex = cursor.getColumnIndex("dtype");
        final String columnNames[] = new String[columnCount];
        for (int i = 0; i < columnCount; i++)
            columnNames[i] = cursor.getColumnName(i);

        while (cursor.moveToNext()) {
            int typeCode = cursor.getInt(dTypeIndex);
            ContentValues rowValue = new ContentValues();
            for (int i = 0; i < columnCount; i++) {
                // Values move as text; the column types of temp_items decide how each value is
                // stored on insert.
                String currentValue = cursor.getString(i);
                rowValue.put(columnNames[i], currentValue);
            }

            rowValue = upgradeValues(typeCode, rowValue, oldVersion, newVersion);

            // A null result means every value of the upgraded row was null, and that row is left
            // out. Every remaining key must name a temp_items column for the insert to succeed.
            if (null != rowValue) {
                db.insert("temp_items", null, rowValue);
            }

        }
        cursor.close();
        // items is dropped only after every row is copied, and then temp_items takes its name. No
        // transaction is opened in this method.
        db.execSQL("DROP TABLE IF EXISTS items");
        db.execSQL("ALTER TABLE temp_items RENAME TO items");
    }

    /**
     * Applies diff steps one after another. The local oldVersion advances to each step's
     * to-version, and each step's output feeds the next. Example for 5 to 14: V5ToV6, then
     * V12ToV13, then V13ToV14; at 14 no step fits, so the row is returned. The loop ends only if
     * each step's to-version exceeds its from-version.
     */
    private ContentValues upgradeValues(int itemTypeCode, ContentValues oldValues, int oldVersion, int newVersion) {
        ColumnDiffData columnDiffData;
        ContentValues newValues = oldValues;
        while (true) {
            columnDiffData = getNextColumnDiffData(oldVersion, newVersion);
            if (columnDiffData != null) {
                oldVersion = columnDiffData.getToVersion();
                Map<Integer, List<ColumnDiffInfo>> columnDiffDatas = columnDiffData.getColumnDiffDatas();
                // addUnusedColumnsInfo edits the map it is given in place, so the appended
                // removals land in the step's returned lists.
                columnDiffDatas = addUnusedColumnsInfo(columnDiffDatas);
                newValues = upgradeRowData(itemTypeCode, newValues, columnDiffDatas);
            } else
                break;
        }

        return newValues;
    }

    /**
     * Rebuilds fake_package_data without its icon column and sets is_systemapp to 0 on every
     * copied row. The temp table's schema is the DAO statement with the table name substituted.
     */
    public void onUpgradeDBToV9(SQLiteDatabase db) {

        db.execSQL(SQLiteFakePackageDataDao.SQL_CREATE_TABLE.replace("fake_package_data", "temp_fake_package_data"));

        Cursor cursor = db.query("fake_package_data", null, null, null, null, null, null);

        final int columnIndex_icon = cursor.getColumnIndex("icon");
        final int columnCount = cursor.getColumnCount();

        while (cursor.moveToNext()) {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < columnCount; i++) {
                // getColumnIndex returns -1 when there is no icon column, and then no column is
                // skipped.
                if (columnIndex_icon == i)
                    continue;

                String columnName = cursor.getColumnName(i);
                String value = cursor.getString(i);
                contentValues.put(columnName, value);
            }

            //update SystemApp
            contentValues.put("is_systemapp", 0);

            db.insert("temp_fake_package_data", null, contentValues);
        }

        cursor.close();

        db.execSQL("DROP TABLE IF EXISTS fake_package_data");
        db.execSQL("ALTER TABLE temp_fake_package_data RENAME TO fake_package_data");

    }

    /**
     * Same rebuild as onUpgradeDBToV9, again dropping icon, but it sets version to 0 on every
     * copied row and keeps is_systemapp as stored.
     */
    public void onUpgradeDBV13ToV14(SQLiteDatabase db) {

        db.execSQL(SQLiteFakePackageDataDao.SQL_CREATE_TABLE.replace("fake_package_data", "temp_fake_package_data"));

        Cursor cursor = db.query("fake_package_data", null, null, null, null, null, null);

        final int columnIndex_icon = cursor.getColumnIndex("icon");
        final int columnCount = cursor.getColumnCount();

        while (cursor.moveToNext()) {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < columnCount; i++) {
                if (columnIndex_icon == i)
                    continue;

                String columnName = cursor.getColumnName(i);
                String value = cursor.getString(i);
                contentValues.put(columnName, value);
            }

            contentValues.put("version", 0);

            db.insert("temp_fake_package_data", null, contentValues);
        }

        cursor.close();

        db.execSQL("DROP TABLE IF EXISTS fake_package_data");
        db.execSQL("ALTER TABLE temp_fake_package_data RENAME TO fake_package_data");

    }

    /**
     * Only fenrevio_id survives. Download time becomes the row's position in cursor order (0, 1, 2
     * and so on), and that order is unspecified because there is no ORDER BY.
     */
    public void onUpgradeDBV15ToV16(SQLiteDatabase db) {

        db.execSQL(SQLiteDownloadFenrevioIdDao.SQL_CREATE_TABLE.replace("download_fenrevio_id", "temp_download_fenrevio_id"));

        String[] fromColumns = {"fenrevio_id"};

        Cursor cursor = db.query("download_fenrevio_id", fromColumns, null, null , null, null, null);
        if(cursor != null) {
            int sendOrderIdx = 0;

            while(cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                // Only fenrevio_id was selected, so it is index 0. Each copied row starts as not
                // sent (0) and sendable (1).
                contentValues.put("fenrevio_id", cursor.getLong(0));
                contentValues.put("fenrevio_download_time", sendOrderIdx);
                contentValues.put("is_sended_fenrevio", 0);
                contentValues.put("can_send_fenrevio", 1);

                sendOrderIdx++;

                db.insert("temp_download_fenrevio_id", null, contentValues);
            }

            cursor.close();
        }

        db.execSQL("DROP TABLE IF EXISTS download_fenrevio_id");
        db.execSQL("ALTER TABLE temp_download_fenrevio_id RENAME TO download_fenrevio_id");

    }

	/*
	 * static methods
	 */
	public static ContentValues upgradeRowData(int typeCode, ContentValues rowValues, Map<Integer, List<ColumnDiffInfo>> columnDiffInfoMap) {

        // Builds the row for one type code from a copy of rowValues, applying that type's entries
        // in list order. Remove deletes keys, Change copies values pairwise from old names to new
        // names, and New fills new columns from defaults or from other columns. A type code with
        // no entries leaves the copy unchanged. The result is null when no key holds a non-null
        // value, which includes an empty row.
        List<ColumnDiffInfo> columnDiffInfos = columnDiffInfoMap.get(typeCode);
        ContentValues newRowValue = new ContentValues(rowValues);

		/* newRowValue 에 엔티티 컬럼 데이타를 구성 한다. */

        if (columnDiffInfos != null) {
            for (ColumnDiffInfo columnDiffInfo : columnDiffInfos) {
                if (columnDiffInfo.operation == Op.Remove) {
                    for (int i = 0; i < columnDiffInfo.oldColumnName.length; i++)
                        newRowValue.remove(columnDiffInfo.oldColumnName[i]);
                } else if (columnDiffInfo.operation == Op.Change) {
                    int copyColumnSize = Math.min(columnDiffInfo.oldColumnName.length, columnDiffInfo.newColumnName.length);
                    for (int i = 0; i < copyColumnSize; i++) {
                        String oldColumn = columnDiffInfo.oldColumnName[i];
                        // Values are read from the untouched rowValues, not the copy, so an
                        // earlier Remove in the list does not hide the source. A migrateFuncs
                        // entry keyed by the old name converts the value first.
                        String oldValue = rowValues.getAsString(oldColumn);
                        if (columnDiffInfo.migrateFuncs != null && columnDiffInfo.migrateFuncs.containsKey(oldColumn)) {
                            // 필요시 변환 로직
                            oldValue = columnDiffInfo.migrateFuncs.get(oldColumn).migrate(oldValue);
                        }
                        newRowValue.put(columnDiffInfo.newColumnName[i], oldValue);
                    }

                    // Unequal lengths pad with nulls. Old {A,B,C} to new {X} sets X from A and
                    // sets B and C to null. Old {A} to new {X,Y} sets X from A and Y to null.
                    // Nulled old columns remain keys until a Remove deletes them.
                    if (columnDiffInfo.newColumnName.length > columnDiffInfo.oldColumnName.length) {
                        for (int i = columnDiffInfo.oldColumnName.length; i < columnDiffInfo.newColumnName.length; i++)
                            newRowValue.putNull(columnDiffInfo.newColumnName[i]);
                    } else if (columnDiffInfo.newColumnName.length < columnDiffInfo.oldColumnName.length) {
                        for (int i = columnDiffInfo.newColumnName.length; i < columnDiffInfo.oldColumnName.length; i++)
                            newRowValue.putNull(columnDiffInfo.oldColumnName[i]);
                    }
                } else if (columnDiffInfo.operation == Op.New) {
                    for (int i = 0; i < columnDiffInfo.newColumnName.length; i++) {
                        String newColum = columnDiffInfo.newColumnName[i];
                        // A reference array overrides the default even when the referenced column
                        // is absent, because getAsString then yields null. Reads come from the
                        // copy being built, so changes from earlier entries are visible. Both
                        // arrays must be at least as long as newColumnName.
                        String newValue = columnDiffInfo.newColumnDefaultValues != null ? columnDiffInfo.newColumnDefaultValues[i] : null;
                        if (columnDiffInfo.newValueRefValueColumnNames != null)
                            newValue = newRowValue.getAsString(columnDiffInfo.newValueRefValueColumnNames[i]);
                        newRowValue.put(newColum, newValue);
                    }
                }
            }
        }

        // ContentValues.get returns null for absent keys and null values alike, so a row whose
        // values are all null counts as empty.
        boolean isAnyEntityValue = false;
        for (String key : newRowValue.keySet()) {
            if (newRowValue.get(key) != null) {
                isAnyEntityValue = true;
                break;
            }
        }

        if (isAnyEntityValue) {
            return newRowValue;
        }
        return null;
    }

	/*
	 * static methods
	 */
    public static Map<String, String> upgradeRowData(int typeCode, Map<String, String> rowValues, Map<Integer, List<ColumnDiffInfo>> columnDiffInfoMap) {

        // Mirrors the ContentValues overload for a map of column name to string value, with the
        // same ordering, padding and empty-row rules, but it applies no migrateFuncs conversion to
        // Change values.
        List<ColumnDiffInfo> columnDiffInfos = columnDiffInfoMap.get(typeCode);
        Map<String, String> newRowValue = new HashMap<String, String>(rowValues);

		/* newRowValue 에 엔티티 컬럼 데이타를 구성 한다. */

        if (columnDiffInfos != null) {
            for (ColumnDiffInfo columnDiffInfo : columnDiffInfos) {
                if (columnDiffInfo.operation == Op.Remove) {
                    for (int i = 0; i < columnDiffInfo.oldColumnName.length; i++)
                        newRowValue.remove(columnDiffInfo.oldColumnName[i]);
                } else if (columnDiffInfo.operation == Op.Change) {
                    int copyColumnSize = Math.min(columnDiffInfo.oldColumnName.length, columnDiffInfo.newColumnName.length);
                    for (int i = 0; i < copyColumnSize; i++) {
                        String oldValue = rowValues.get(columnDiffInfo.oldColumnName[i]);
                        newRowValue.put(columnDiffInfo.newColumnName[i], oldValue);
                    }

                    if (columnDiffInfo.newColumnName.length > columnDiffInfo.oldColumnName.length) {
                        for (int i = columnDiffInfo.oldColumnName.length; i < columnDiffInfo.newColumnName.length; i++)
                            newRowValue.put(columnDiffInfo.newColumnName[i], null);
                    } else if (columnDiffInfo.newColumnName.length < columnDiffInfo.oldColumnName.length) {
                        for (int i = columnDiffInfo.newColumnName.length; i < columnDiffInfo.oldColumnName.length; i++)
                            newRowValue.put(columnDiffInfo.oldColumnName[i], null);
                    }
                } else if (columnDiffInfo.operation == Op.New) {
                    for (int i = 0; i < columnDiffInfo.newColumnName.length; i++) {
                        String newColum = columnDiffInfo.newColumnName[i];
                        String newValue = columnDiffInfo.newColumnDefaultValues != null ? columnDiffInfo.newColumnDefaultValues[i] : null;
                        if (columnDiffInfo.newValueRefValueColumnNames != null)
                            newValue = newRowValue.get(columnDiffInfo.newValueRefValueColumnNames[i]);
                        newRowValue.put(newColum, newValue);
                    }
                }
            }
        }

        boolean isAnyEntityValue = false;
        for (String key : newRowValue.keySet()) {
            if (newRowValue.get(key) != null) {
                isAnyEntityValue = true;
                break;
            }
        }

        if (isAnyEntityValue) {
            return newRowValue;
        }
        return null;
    }

}
