/*
 * Stores favorite custom icon entries keyed by uri, each with a container name and a creation
 * time. add inserts a new uri and update rewrites an existing one. findAll lists entries newest
 * first and findByUri fetches a single one; both build their objects through mapRow. The db handle
 * comes from SQLiteTransactionManager and can be swapped by refresh.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.aqua.launcher.model.FavoriteMyIconData;
import com.quabevik.aqua.launcher.model.dao.FavoriteMyIconDao;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite 즐겨찾기 커스텀 아이콘 DB.
 */
public class SQLiteFavoriteMyIconDao implements FavoriteMyIconDao, SQLiteDatabaseRefreshListener {

    public static final String TABLE = "favorite_my_icons";

    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_CONTAINERNAME = "containerName";
    public static final String COLUMN_DATECREATED = "date_created";

    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE + " (" +
            COLUMN_URI + " TEXT PRIMARY KEY, " +
            COLUMN_CONTAINERNAME + " TEXT, " +
            COLUMN_DATECREATED + " INTEGER " +
            ")";

    public static final String SQL_DROP_TABLE= "DROP TABLE " + TABLE;
    public static final boolean DEBUG = false;
    public static final String TAG = "SQLiteFavoriteMyIconDao";

    /**
     * Column order for mapRow; the index constants below must follow it.
     */
    private static final String[] QUERY_COLUMNS = {
        COLUMN_URI,
        COLUMN_CONTAINERNAME,
        COLUMN_DATECREATED
    };

    private static final int QUERY_COLUMN_INDEX_URI = 0;
    private static final int QUERY_COLUMN_INDEX_CONTAINERNAME = 1;
    private static final int QUERY_COLUMN_INDEX_DATECREATED = 2;

    private SQLiteDatabase db;

    public SQLiteFavoriteMyIconDao(Context context) {
        // db is still null, so this always gets a handle from the manager and registers this
        // object as the refresh listener.
        db = getDatabase(context);
    }

    @Override
    public void update(FavoriteMyIconData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URI, data.getUri());
        values.put(COLUMN_CONTAINERNAME, data.getContainerName());
        values.put(COLUMN_DATECREATED, data.getDateCreated());

        // Matches on the uri, so the uri itself cannot be changed this way; with no matching row
        // nothing is written.
        db.update(TABLE, values, COLUMN_URI + "=?", new String[] { data.getUri() });
    }

    @Override
    public void add(FavoriteMyIconData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URI, data.getUri());
        values.put(COLUMN_CONTAINERNAME, data.getContainerName());
        values.put(COLUMN_DATECREATED, data.getDateCreated());
        // uri is the primary key, so inserting a uri already stored adds no row;
        // SQLiteDatabase.insert reports the conflict by returning -1 instead of throwing.
        db.insert(TABLE, null, values);
    }

    @Override
    public void clear() {
        db.delete(TABLE, null, null);
    }

    @Override
    public int count() {
        // count(*) always yields a single row; 0 is the fallback if the cursor is empty.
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
    public boolean delete(String uri) {
        int result = db.delete(TABLE, COLUMN_URI + "=?", new String[] { uri });
        // True when at least one row was removed; an unknown uri gives false.
        return result > 0;
    }

    @Override
    public List<FavoriteMyIconData> findAll() {
        ArrayList<FavoriteMyIconData> datamap = new ArrayList<FavoriteMyIconData>();
        // Newest date_created first; an empty table gives an empty list.
        Cursor c = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, COLUMN_DATECREATED + " DESC");
        try {
            while (c.moveToNext()) {
                FavoriteMyIconData myIconData = mapRow(c);
                datamap.add(myIconData);
            }
        } finally {
            c.close();
        }
        return datamap;
    }

    @Override
    public FavoriteMyIconData findByUri(String uri) {
        // At most one row can match because uri is the primary key; null means not found.
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, COLUMN_URI + "=?",
                new String[] { uri }, null, null, null);

        try {
            if (cursor.moveToNext()) {
                return mapRow(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    private FavoriteMyIconData mapRow(Cursor cursor) {
        FavoriteMyIconData icon = new FavoriteMyIconData();

        icon.setUri(cursor.getString(QUERY_COLUMN_INDEX_URI));
        icon.setContainerName(cursor.getString(QUERY_COLUMN_INDEX_CONTAINERNAME));
        // Read as a long from the INTEGER column written by add and update.
        icon.setDateCreated(cursor.getLong(QUERY_COLUMN_INDEX_DATECREATED));

        return icon;
    }

    public SQLiteDatabase getDatabase(Context context) {
        if (db == null)
            return onCreateDatabase(context);
        return db;
    }

    public SQLiteDatabase onCreateDatabase(Context context) {
        return SQLiteTransactionManager.getInstance(context).getDatabase(this);
    }

    @Override
    public void refresh(SQLiteDatabase db) {
        // All later reads and writes use the new handle.
        this.db = db;
    }

}
