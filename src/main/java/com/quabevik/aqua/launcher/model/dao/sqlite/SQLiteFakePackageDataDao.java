/*
 * Stores one record per package name, holding a label, a system-app flag and a version string. add
 * only inserts names not yet stored. findOne and findAll read rows back through mapRow. deleteAll
 * removes the packages named by a list of PackageInfo inside one transaction. Every method works
 * on the db handle, which refresh can replace.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.dao.FakePackageDataDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteFakePackageDataDao implements FakePackageDataDao, SQLiteDatabaseRefreshListener {
    public static final String TABLE = "fake_package_data";

    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_SYSTEMAPP = "is_systemapp";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_VERSION = "version";

    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE + " (" +
            COLUMN_PACKAGE_NAME + " TEXT PRIMARY KEY, " +
            COLUMN_LABEL + " TEXT, " +
            COLUMN_SYSTEMAPP + " INTEGER, " +
            COLUMN_VERSION + " TEXT " +
            ")";

    /**
     * Read order for every query; the QUERY_COLUMN index constants below must match it.
     */
    private static final String[] QUERY_COLUMNS = {
            COLUMN_PACKAGE_NAME,
            COLUMN_LABEL,
            COLUMN_SYSTEMAPP,
            COLUMN_VERSION
    };

    private static final int QUERY_COLUMN_INDEX_PACKAGE_NAME = 0;
    private static final int QUERY_COLUMN_INDEX_LABEL = 1;
    private static final int QUERY_COLUMN_SYSTEMAPP = 2;
    private static final int QUERY_COLUMN_VERSION = 3;

    private SQLiteDatabase db;

    /**
     * db is null at this point, so getDatabase gets a handle from SQLiteTransactionManager and
     * passes this object along for refresh.
     */
    public SQLiteFakePackageDataDao(Context context) {
        this.db = getDatabase(context);
    }

    @Override
    public synchronized FakePackageData findOne(String packageName) {
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, COLUMN_PACKAGE_NAME + "=?",
                new String[] { packageName }, null, null, null);

        try {
            if (cursor.moveToNext()) {
                // package_name is the primary key, so at most one row matches; null is returned
                // when none does.
                return mapRow(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    @Override
    public synchronized Map<String, FakePackageData> findAll() {
        HashMap<String, FakePackageData> datamap = new HashMap<String, FakePackageData>();
        Cursor c = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                FakePackageData shortcutData = mapRow(c);
                // Keys come from the stored package name, which is unique, so no entry overwrites
                // another.
                datamap.put(shortcutData.getPackageName(), shortcutData);
            }
        } finally {
            c.close();
        }
        return datamap;
    }

    @Override
    public synchronized void add(FakePackageData packageData) {
        String packageName = packageData.getPackageName();
        // Insert-only: a name already stored keeps its old label, flag and version; delete it
        // first to change them.
        if (!isInsertion(packageName)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE_NAME, packageName);
        values.put(COLUMN_LABEL, packageData.getLabel());
        // Stored as 1 or 0; mapRow turns only 1 back into true.
        values.put(COLUMN_SYSTEMAPP, packageData.isSystemApp() ? 1 : 0);
        values.put(COLUMN_VERSION, packageData.getVersion());
        db.insert(TABLE, null, values);
    }

    @Override
    public synchronized void clear() {
        db.delete(TABLE, null, null);
    }

    @Override
    public synchronized int count() {
        // count(*) yields one row even on an empty table; 0 is the fallback for a cursor with no
        // row.
        Cursor cursor = db.query(TABLE, new String[] { "count(*)" }, null, null, null, null, null);
        try {
            if (!cursor.moveToNext())
                return 0;

            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void delete(String packageName) {
        // Bound argument; a name with no row deletes nothing.
        db.delete(TABLE, COLUMN_PACKAGE_NAME + "=?", new String[] { packageName });
    }

    @Override
    public synchronized void deleteAll(List<PackageInfo> packageInfoList) {
        // One transaction for the whole list. If any delete throws, endTransaction runs without
        // setTransactionSuccessful and every delete in the batch is rolled back. delete is
        // synchronized too, which is fine because this thread already holds the lock.
        db.beginTransaction();
        try {
            for (PackageInfo packageInfo : packageInfoList) {
                delete(packageInfo.packageName);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when no row has this name; only the cursor's count is used.
     */
    private synchronized boolean isInsertion(String packageName) {
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, COLUMN_PACKAGE_NAME + "=?",
                new String[] { packageName }, null, null, null);

        try {
            return cursor.getCount() == 0;
        } finally {
            cursor.close();
        }
    }

    private FakePackageData mapRow(Cursor cursor) {
        FakePackageData fakePackageData = new FakePackageData();
        fakePackageData.setPackageName(cursor.getString(QUERY_COLUMN_INDEX_PACKAGE_NAME));
        fakePackageData.setLabel(cursor.getString(QUERY_COLUMN_INDEX_LABEL));
        // Any stored value other than 1 gives false.
        fakePackageData.setSystemApp(cursor.getInt(QUERY_COLUMN_SYSTEMAPP) == 1);
        fakePackageData.setVersion(cursor.getString(QUERY_COLUMN_VERSION));
        return fakePackageData;
    }

    public SQLiteDatabase getDatabase(Context context) {
        if (db == null)
            return onCreateDatabase(context);
        return db;
    }

    public SQLiteDatabase onCreateDatabase(Context context) {
        // Passes this object as the refresh listener.
        return SQLiteTransactionManager.getInstance(context).getDatabase(this);
    }

    @Override
    public void refresh(SQLiteDatabase db) {
        // Later calls use the new handle.
        this.db = db;
    }

}
