/*
 * Stores badge records, one per updater id, in the info_badge_data table. Each call gets the
 * connection from the SQLiteInfoBadgeManager singleton. When no connection is available, writes do
 * nothing and reads return null or an empty list. Components are stored as strings through
 * ComponentNameMapper and the enabled flag as boolean text. On read, a row whose component cannot
 * be unmarshalled is deleted instead of returned, so reads also prune such rows.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.aqua.launcher.model.dao.InfoBadgeDao;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.common.util.TimberLog;

import java.util.ArrayList;
import java.util.List;

import app.infobadge.BadgeRecord;

public class SQLiteInfoBadgeDao implements InfoBadgeDao {
    private static final String TAG = "SQLiteInfoBadgeDao";

    public static final String TABLE = "info_badge_data";

    public static final String COLUMN_UPDATERID = "updaterid";
    public static final String COLUMN_COMPONENT = "component";
    public static final String COLUMN_BADGE_COUNT = "badgecount";
    public static final String COLUMN_ENABLED = "enabled";

    public static final int QUERY_COLUMN_UPDATERID = 0;
    public static final int QUERY_COLUMN_COMPONENT = 1;
    public static final int QUERY_COLUMN_BADGE_COUNT = 2;
    public static final int QUERY_COLUMN_ENABLED = 3;
    /**
     * Order must match the QUERY_COLUMN_* indexes used when reading rows.
     */
    public static String[] QUERY_COLUMNS = new String[] { COLUMN_UPDATERID, COLUMN_COMPONENT, COLUMN_BADGE_COUNT, COLUMN_ENABLED };

    /**
     * Spells the table and column names literally, so renaming a TABLE or COLUMN_* constant also
     * requires changing this string.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE info_badge_data (updaterid TEXT PRIMARY KEY, component TEXT, badgecount INTEGER, enabled TEXT )";
    public static final String SQL_DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS info_badge_data";

    private final Context context;

    public SQLiteInfoBadgeDao(Context context) {
        this.context = context;
    }
    
    /**
     * Returns null when the manager could not be created, which getInstance signals by returning
     * null.
     */
    private SQLiteDatabase getDatabase() {
        SQLiteInfoBadgeManager infoBadgeManager = SQLiteInfoBadgeManager.getInstance(context);
        if (infoBadgeManager == null)
            return null;
        
        return infoBadgeManager.getDatabase();
    }

    /**
     * Stores the enabled flag as "true" or "false" text. updaterid is the primary key, so
     * inserting an id that is already present adds no row.
     */
    @Override
    public synchronized void add(BadgeRecord badgeRecord) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_UPDATERID, badgeRecord.updaterId);
        cv.put(COLUMN_COMPONENT, ComponentNameMapper.marshall(badgeRecord.component));
        cv.put(COLUMN_BADGE_COUNT, badgeRecord.badgeCount);
        cv.put(COLUMN_ENABLED, String.valueOf(badgeRecord.enabled));
        SQLiteDatabase db = getDatabase();
        if (db == null) return;
        db.insert(TABLE, null, cv);
    }

    @Override
    public synchronized void clear() {
        SQLiteDatabase db = getDatabase();
        if (db == null) return;

        db.delete(TABLE, null, null);
    }

    /**
     * Removes the row for this id; find and findAll also call this to drop rows whose component
     * cannot be unmarshalled.
     */
    @Override
    public synchronized void deleteByUpdaterId(String updaterId) {
        String whereClause = COLUMN_UPDATERID + "=?";
        String[] whereArgs = { updaterId };
        SQLiteDatabase db = getDatabase();
        if (db == null) return;

        db.delete(TABLE, whereClause, whereArgs);
    }
    
    /**
     * Logs each record from findAll. findAll returns only records whose component unmarshalled to
     * non-null, so component is set here.
     */
    public void dump() {
        TimberLog.d(TAG, "dump");

        List<BadgeRecord> badgeRecords = findAll();
        for (BadgeRecord badgeRecord : badgeRecords) {
            TimberLog.d(TAG, "--------------------");
            TimberLog.d(TAG, "updaterId : " + badgeRecord.updaterId);
            TimberLog.d(TAG, "cmpName : " + badgeRecord.component.flattenToShortString());
            TimberLog.d(TAG, "badgeCount : " + badgeRecord.badgeCount);
            TimberLog.d(TAG, "enabled : " + badgeRecord.enabled);
            TimberLog.d(TAG, "--------------------");
        }
    }

    /**
     * Reads at most one row. Returns null when there is no connection, no matching row, or a
     * stored component that cannot be unmarshalled; in that last case the row is also deleted.
     */
    @Override
    public BadgeRecord find(String updaterId) {
        String whereClause = COLUMN_UPDATERID + "=?";
        String[] whereArgs = { updaterId };
        SQLiteDatabase db = getDatabase();
        if(db == null) return null;

        Cursor c = db.query(TABLE, QUERY_COLUMNS, whereClause, whereArgs, null, null, null);
        try {
            if (c.moveToNext()) {
                String curUpdaterId = c.getString(QUERY_COLUMN_UPDATERID);
                String cmp = c.getString(QUERY_COLUMN_COMPONENT);
                int badgeCount = c.getInt(QUERY_COLUMN_BADGE_COUNT);
                String enabled = c.getString(QUERY_COLUMN_ENABLED);
                if (ComponentNameMapper.unmarshall(cmp) != null) {
                    // Boolean.parseBoolean returns true only for the text true, ignoring case, so
                    // any other stored value reads as false.
                    return new BadgeRecord(curUpdaterId, ComponentNameMapper.unmarshall(cmp), badgeCount, Boolean.parseBoolean(enabled));
                } else {
                    deleteByUpdaterId(curUpdaterId);
                }
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Deletes rows whose component cannot be unmarshalled while iterating and leaves them out of
     * the result; returns an empty list when there is no connection.
     */
    @Override
    public synchronized List<BadgeRecord> findAll() {
        List<BadgeRecord> badgeRecords = new ArrayList<BadgeRecord>();
        SQLiteDatabase db = getDatabase();
        if (db == null) return badgeRecords;

        Cursor c = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String updaterId = c.getString(QUERY_COLUMN_UPDATERID);
                String cmp = c.getString(QUERY_COLUMN_COMPONENT);
                int badgeCount = c.getInt(QUERY_COLUMN_BADGE_COUNT);
                String enabled = c.getString(QUERY_COLUMN_ENABLED);
                if (ComponentNameMapper.unmarshall(cmp) != null) {
                    BadgeRecord record = new BadgeRecord(updaterId, ComponentNameMapper.unmarshall(cmp), badgeCount, Boolean.parseBoolean(enabled));
                    badgeRecords.add(record);
                } else {
                    deleteByUpdaterId(updaterId);
                }
            }
        } finally {
            c.close();
        }
        return badgeRecords;
    }

    /**
     * Rewrites the row whose updaterid matches. If no such row exists, nothing happens, so new
     * records must go through add.
     */
    @Override
    public synchronized void update(BadgeRecord badgeRecord) {
        String whereClause = COLUMN_UPDATERID + "=?";
        String[] whereArgs = { badgeRecord.updaterId };
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_UPDATERID, badgeRecord.updaterId);
        cv.put(COLUMN_COMPONENT, ComponentNameMapper.marshall(badgeRecord.component));
        cv.put(COLUMN_BADGE_COUNT, badgeRecord.badgeCount);
        cv.put(COLUMN_ENABLED, String.valueOf(badgeRecord.enabled));
        SQLiteDatabase db = getDatabase();
        if (db == null) return;

        db.update(TABLE, cv, whereClause, whereArgs);
    }
}
