/*
 * Keeps one counter row per (type, name) pair in app_used_statistics_items and reads rows back as
 * AppUsedStatistics objects. addData raises an existing row's count or inserts a row with count 1.
 * Both paths stamp last_update_time with the current time and next_update_time with that time plus
 * the given period. updateUniquePeriod later recomputes next_update_time for execution rows, and
 * deleteOverRecords drops execution rows whose next_update_time has passed. All reads go through
 * makeAppStatisticsData, which relies on QUERY_COLUMNS keeping the order that the QUERY_COLUMN_*
 * indices assume.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.aqua.launcher.model.dao.AppUsedStatisticsDao;
import com.quabevik.common.util.TimberLog;

import appusage.AppUsedStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO for usage counts keyed by (type, name) in app_used_statistics_items. It shares the database
 * handed out by SQLiteObvaTorManager, and most methods lock on this instance.
 */
public class SQLiteAppUsedStatisticsDao implements AppUsedStatisticsDao {

    /**
     * Log tag used by dump.
     */
    private static final String TAG = "SQLiteAppUsedStatisticsDao";

    public static final String TABLE = "app_used_statistics_items";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_LAST_UPDATE_TIME = "last_update_time";
    public static final String COLUMN_NEXT_UPDATE_TIME = "next_update_time";

    /**
     * Projection for every query read through makeAppStatisticsData; its order defines the
     * QUERY_COLUMN_* positions below, so reordering or inserting a column here shifts every read.
     */
    public static String[] QUERY_COLUMNS = new String[] {
        COLUMN_ID,
        COLUMN_TYPE,
        COLUMN_NAME,
        COLUMN_COUNT,
        COLUMN_LAST_UPDATE_TIME,
        COLUMN_NEXT_UPDATE_TIME
    };

    /**
     * Positions within QUERY_COLUMNS; makeAppStatisticsData reads only type, name, count and last
     * update time.
     */
    public static final int QUERY_COLUMN_ID = 0;
    public static final int QUERY_COLUMN_TYPE = 1;
    public static final int QUERY_COLUMN_NAME = 2;
    public static final int QUERY_COLUMN_COUNT = 3;
    public static final int QUERY_COLUMN_LAST_UPDATE_TIME = 4;
    public static final int QUERY_NEXT_UPDATE_TIME = 5;

    /**
     * Both time columns are TEXT, so the long millisecond values written through ContentValues are
     * stored as decimal text, which makeAppStatisticsData parses back with Long.parseLong. Nothing
     * in the schema makes (type, name) unique; addData keeps one row per pair by checking before
     * it inserts.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TYPE + " TEXT, " +
                COLUMN_NAME + " TEXT, " +
                COLUMN_COUNT + " INTEGER, " +
                COLUMN_LAST_UPDATE_TIME + " TEXT, " +
                COLUMN_NEXT_UPDATE_TIME + " TEXT " +
            ")";

    public static final String SQL_DROP_TABLE_IF_EXISTS =
            "DROP TABLE IF EXISTS " + TABLE;

    /**
     * Set once in the constructor; every query and write below uses this handle.
     */
    private SQLiteDatabase db;

    public SQLiteAppUsedStatisticsDao(Context context) {
        this.db = getDatabase(context);

    }

    /**
     * Returns the row for the argument's type and name as a new object, or null when there is
     * none; if several rows match, only the first is read. The cursor is closed in finally even
     * when reading throws.
     */
    private synchronized AppUsedStatistics isExistData(final AppUsedStatistics data) {
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, COLUMN_TYPE + "=? AND " + COLUMN_NAME + "=?",
                new String[] { data.type, data.name }, null, null, null);

        try {
            if(cursor.moveToNext()) {
                return makeAppStatisticsData(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved onto one. A null or
     * non-numeric last_update_time makes Long.parseLong throw NumberFormatException; id and
     * next_update_time are not carried over.
     */
    private synchronized AppUsedStatistics makeAppStatisticsData(Cursor cursor) {
        String type = cursor.getString(QUERY_COLUMN_TYPE);
        String name = cursor.getString(QUERY_COLUMN_NAME);
        int count = cursor.getInt(QUERY_COLUMN_COUNT);
        long lastUpdateTime = Long.parseLong(cursor.getString(QUERY_COLUMN_LAST_UPDATE_TIME));

        return new AppUsedStatistics(type, name, count, lastUpdateTime);
    }

    /**
     * Registers a new empty list in the map under type and returns it, so findAll's later
     * additions land in the map's own list.
     */
    private synchronized List<AppUsedStatistics> setInputList(String type, Map<String, List<AppUsedStatistics>> map) {
        List<AppUsedStatistics> resultList = new ArrayList<AppUsedStatistics>();
        map.put(type, resultList);
        return resultList;
    }

    /**
     * data.count is ignored. An existing row's count becomes its stored count plus one, and a new
     * row starts at 1. With now at 1000 and uniquePeriod at 500, next_update_time becomes 1500 in
     * either branch. The lookup and the write share this instance's lock, so two calls through it
     * cannot both insert the same pair.
     */
    @Override
    public synchronized void addData(AppUsedStatistics data, long uniquePeriod) {
        ContentValues values = new ContentValues();
        AppUsedStatistics isAlreadyExistData = isExistData(data);
        long lut = System.currentTimeMillis();

        if(isAlreadyExistData != null) {

            String[] arguments = new String[] {data.type, data.name};
            values.put(COLUMN_COUNT, isAlreadyExistData.count+1);
            values.put(COLUMN_LAST_UPDATE_TIME, lut);
            values.put(COLUMN_NEXT_UPDATE_TIME, lut+uniquePeriod);
            // Matches on type and name, so every row for the pair receives the same count and
            // times.
            db.update(TABLE, values, COLUMN_TYPE + "=? AND " + COLUMN_NAME + "=?", arguments);
        } else {
            values.put(COLUMN_TYPE, data.type);
            values.put(COLUMN_NAME, data.name);
            values.put(COLUMN_COUNT, 1);
            values.put(COLUMN_LAST_UPDATE_TIME, lut);
            values.put(COLUMN_NEXT_UPDATE_TIME, lut+uniquePeriod);
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Removes rows of every type.
     */
    @Override
    public synchronized void clear() {
        db.delete(TABLE, null, null);
    }

    /**
     * Counts rows across all types; the aggregate yields one row, and the else branch returns 0
     * only if the cursor comes back empty.
     */
    @Override
    public int count() {
        String[] columns = new String[] {"count(*)"};
        Cursor cursor = db.query(TABLE, columns, null, null, null, null, null);

        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns how many rows were deleted, 0 when the type has none.
     */
    @Override
    public synchronized int deleteByType(String type) {
        return db.delete(TABLE, COLUMN_TYPE + "=?", new String[] {type});
    }

    @Override
    public void deleteOverRecords() {
        // Full execution rows are fetched only so getCount can size them.
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, COLUMN_TYPE+"=?",
                new String[]{"execution"}, null, null, null, null);

        try {
            // Expired execution records are only purged once there are more than 100 of them
            if(cursor.getCount() > 100) {
                // The current time is concatenated into the clause as a literal while the type is
                // bound as an argument. With 101 execution rows of which 30 are expired, 71
                // remain.
                String whereClause = COLUMN_NEXT_UPDATE_TIME + " < " + System.currentTimeMillis() + " AND " + COLUMN_TYPE+"=?";
                String[] arguments = new String[]{"execution"};
                db.delete(TABLE, whereClause, arguments);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Logs rows grouped by findAll, so rows whose type findAll does not recognise are not printed.
     */
    public void dump() {
        TimberLog.d(TAG, "dump");
        Map<String, List<AppUsedStatistics>> allData = findAll();
        for(String type : allData.keySet()) {
            TimberLog.d(TAG, "--------------------");
            TimberLog.d(TAG, "type : " + type);
            TimberLog.d(TAG, "SIZE : " + allData.get(type).size());
            for(AppUsedStatistics data :  allData.get(type)) {
                StringBuilder sb = new StringBuilder();
                sb.append("name : ").append(data.name)
                        .append(" count : ").append(data.count)
                        .append(" lut : ").append(data.getLastUpdateTime());
                TimberLog.d(TAG, sb.toString());
            }
            TimberLog.d(TAG, "--------------------");
        }
    }

    /**
     * Same lookup as isExistData but from explicit strings; null when no row matches.
     */
    @Override
    public synchronized AppUsedStatistics find(String type, String name) {
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, COLUMN_TYPE + "=? AND " + COLUMN_NAME + "=?",
                new String[] { type, name }, null, null, null);

        try {
            if(cursor.moveToNext()) {
                return makeAppStatisticsData(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Produces at most four keys: execution, activation, relation and preference. A key appears
     * only if at least one row of that type exists. Rows of any other type are skipped, and an
     * empty table yields an empty map.
     */
    @Override
    public synchronized Map<String, List<AppUsedStatistics>> findAll() {
        Map<String, List<AppUsedStatistics>> resultMap = new HashMap<String, List<AppUsedStatistics>>();

        List<AppUsedStatistics> executionList = null;
        List<AppUsedStatistics> activationList = null;
        List<AppUsedStatistics> relationList = null;
        List<AppUsedStatistics> preferenceList = null;

        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, null);
        try {
            while(cursor.moveToNext()) {
                AppUsedStatistics data = makeAppStatisticsData(cursor);
                if("execution".equals(data.type)) {
                    // Each list is created on the first row of its type, which keeps absent types
                    // out of the map.
                    if(executionList == null) {
                        executionList = setInputList(data.type, resultMap);
                    }
                    executionList.add(data);

                } else if("activation".equals(data.type)) {
                    if(activationList == null) {
                        activationList = setInputList(data.type, resultMap);
                    }
                    activationList.add(data);

                } else if("relation".equals(data.type)) {
                    if(relationList == null) {
                        relationList = setInputList(data.type, resultMap);
                    }
                    relationList.add(data);

                } else if("preference".equals(data.type)) {
                    if(preferenceList == null) {
                        preferenceList = setInputList(data.type, resultMap);
                    }
                    preferenceList.add(data);
                }
            }
        } finally {
            cursor.close();
        }
        return resultMap;
    }

    /**
     * Returns matching rows in query order, or an empty list.
     */
    @Override
    public synchronized List<AppUsedStatistics> findByType(String type) {
        List<AppUsedStatistics> resultList = new ArrayList<AppUsedStatistics>();

        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, COLUMN_TYPE+"=?",
                new String[] { type }, null, null, null);

        try {
            while(cursor.moveToNext()) {
                resultList.add(makeAppStatisticsData(cursor));
            }
        } finally {
            cursor.close();
        }

        return resultList;
    }

    /**
     * During construction db is still null, so the first call always goes through
     * SQLiteObvaTorManager. Later calls return the cached handle.
     */
    public SQLiteDatabase getDatabase(Context context) {
        return (db == null) ? onCreateDatabase(context) : db;
    }

    /**
     * Takes the database from the SQLiteObvaTorManager instance instead of opening one here.
     */
    public SQLiteDatabase onCreateDatabase(final Context context) {
        return SQLiteObvaTorManager.getInstance(context).getDatabase();
    }

    /**
     * Sets the pair's count to 0 but leaves both time columns unchanged; nothing happens when no
     * row matches.
     */
    @Override
    public synchronized void resetCount(String type, String name) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_COUNT, 0);
        db.update(TABLE, values, COLUMN_TYPE + "=? AND " + COLUMN_NAME + "=?", new String[]{type, name});
    }

    /**
     * Only execution rows change: each gets its own last_update_time plus the new period, so 1000
     * with a period of 300 gives 1300. Rows are updated one statement at a time after findByType
     * returns, and this method takes no lock itself.
     */
    @Override
    public void updateUniquePeriod(long uniquePeriod) {
        List<AppUsedStatistics> executionList = findByType("execution");
        for(AppUsedStatistics data : executionList) {
            ContentValues values = new ContentValues();
            String[] arguments = new String[] {data.type, data.name};
            values.put(COLUMN_NEXT_UPDATE_TIME, data.getLastUpdateTime()+uniquePeriod);
            db.update(TABLE, values, COLUMN_TYPE + "=? AND " + COLUMN_NAME + "=?", arguments);
        }
    }

}
