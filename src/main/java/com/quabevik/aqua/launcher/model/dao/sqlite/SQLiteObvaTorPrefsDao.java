/*
 * Stores one row per appkind, holding a title and a marshalled ComponentName that may be null or
 * blank. refreshAll replaces the whole table from a list, while updatePrefsValue and
 * deleteByPackageName change only the component column. The lookup methods return the title, the
 * unmarshalled component, or whether a row exists. Every public method is synchronized on the DAO
 * instance, so calls through one instance never interleave. The database is shared with the other
 * DAOs through SQLiteObvaTorManager.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.aqua.launcher.model.dao.ObvaTorPrefsDao;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import app.quatalio.AppMatchItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SQLiteObvaTorPrefsDao implements ObvaTorPrefsDao {
    public final static String TAG = "SQLiteObvaTorPrefsDataDao";
    public static final boolean DEBUG = false;

    public static final String TABLE = "obvator_prefs_data";

    public static final String COLUMN_APPKIND = "appkind";
    public static final String COLUMN_APPKIND_TITLE = "appkind_title";
    public static final String COLUMN_COMPONENTNAME = "componentname";

    /**
     * The QUERY_INDEX constants below give each column's position in this array.
     */
    private static final String[] QUERY_COLUMNS = { COLUMN_APPKIND, COLUMN_APPKIND_TITLE, COLUMN_COMPONENTNAME };

    private static final int QUERY_INDEX_COLUMN_APPKIND = 0;
    private static final int QUERY_INDEX_COLUMN_APPKIND_TITLE = 1;
    private static final int QUERY_INDEX_COLUMN_COMPONENTNAME = 2;

    private SQLiteDatabase db;

    public SQLiteObvaTorPrefsDao(Context context) {
        this.db = getDatabase(context);
    }

    public SQLiteDatabase onCreateDatabase(Context context) {
        return SQLiteObvaTorManager.getInstance(context).getDatabase();
    }

    public SQLiteDatabase getDatabase(Context context) {
        if (db == null)
            return onCreateDatabase(context);

        return db;
    }

    /**
     * appkind is the primary key, so each appkind has at most one row.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + COLUMN_APPKIND + " TEXT PRIMARY KEY, " + COLUMN_APPKIND_TITLE + " TEXT, "
            + COLUMN_COMPONENTNAME + " TEXT" + ")";
    public static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE;

    @Override
    public synchronized void clear() {
        db.delete(TABLE, null, null);
    }

    @Override
    public synchronized int count() {
        String[] columns = { "count(*)" };
        Cursor cursor = db.query(TABLE, columns, null, null, null, null, null);

        try {
            if (!cursor.moveToNext())
                return 0;

            int count = cursor.getInt(0);

            return count;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void delete(String appKind) {
        String whereClause = COLUMN_APPKIND + "=?";
        String[] whereArgs = { appKind };
        db.delete(TABLE, whereClause, whereArgs);
    }

    @Override
    public synchronized void deleteByPackageName(String packageName) {
        String whereClause = COLUMN_COMPONENTNAME + " LIKE?";
        String[] whereArgs = { "%" + packageName + "%" };
        ContentValues values = new ContentValues();
        values.put(COLUMN_COMPONENTNAME, "");
        db.update(TABLE, values, whereClause, whereArgs);        
    }

    @Override
    public synchronized List<AppMatchItem> findAll() {
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, null);
        List<AppMatchItem> refs = new ArrayList<AppMatchItem>();

        try {
            while (cursor.moveToNext()) {
                String appKind = cursor.getString(QUERY_INDEX_COLUMN_APPKIND);
                String title = cursor.getString(QUERY_INDEX_COLUMN_APPKIND_TITLE);
                String marshall = cursor.getString(QUERY_INDEX_COLUMN_COMPONENTNAME);
                ComponentName componentName = marshall != null ? ComponentNameMapper
                        .unmarshall(marshall) : null;

                refs.add(new AppMatchItem(appKind, title, componentName));
            }
        } finally {
            cursor.close();
        }
        return refs;
    }

    @Override
    public synchronized String getAppKindTitle(String appkind) {
        String selection = COLUMN_APPKIND + "=?";
        String[] selectionArgs = { appkind };
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToNext())
                return cursor.getString(QUERY_INDEX_COLUMN_APPKIND_TITLE);
        } finally {
            cursor.close();
        }

        return null;
    }

    @Override
    public synchronized ComponentName getComponentName(String appKind) {
        if (appKind == null)
            return null;
        String selection = COLUMN_APPKIND + "=?";
        String[] selectionArgs = { appKind };
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);

        String marshall = null;
        try {
            if (cursor.moveToNext())
                marshall = cursor.getString(QUERY_INDEX_COLUMN_COMPONENTNAME);
        } finally {
            cursor.close();
        }

        if (marshall != null)
            return ComponentNameMapper.unmarshall(marshall);

        return null;
    }

    @Override
    public synchronized boolean hasContainsAppkind(String appKind) {
        String selection = COLUMN_APPKIND + "=?";
        String[] selectionArgs = { appKind };
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);

        try {
            if (cursor.moveToNext())
                return true;
        } finally {
            cursor.close();
        }

        return false;
    }

    @Override
    public synchronized void refreshAll(List<AppMatchItem> refs) {
        clear();
        Iterator<AppMatchItem> entry = refs.iterator();
        while (entry.hasNext()) {
            AppMatchItem apm = entry.next();

            ContentValues values = new ContentValues();
            ComponentName componentName = apm.componentName;
            values.put(COLUMN_APPKIND, apm.title);
            values.put(COLUMN_APPKIND_TITLE, apm.packageName);
            values.put(COLUMN_COMPONENTNAME, componentName != null ? ComponentNameMapper
                    .marshall(componentName) : null);
            db.insert(TABLE, null, values);
        }
    }
    

    @Override
    public synchronized void updatePrefsValue(String appKind, ComponentName componentName) {
        String selection = COLUMN_APPKIND + "=?";
        String[] selectionArgs = { appKind };

        ContentValues values = new ContentValues();
        values.put(COLUMN_COMPONENTNAME, componentName != null ? ComponentNameMapper
                .marshall(componentName) : null);

        db.update(TABLE, values, selection, selectionArgs);
    }

}
