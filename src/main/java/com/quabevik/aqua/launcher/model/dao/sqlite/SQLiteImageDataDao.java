/*
 * Stores image metadata in the image_data SQLite table, one row per uri, and converts rows to and
 * from ImageData objects. Writes copy every ImageData field into ContentValues. Reads query the
 * columns in QUERY_COLUMNS and pass each cursor row to mapRow, which reads them by fixed position,
 * so the two lists must stay in the same order. Folder-name listings go through two helpers that
 * return distinct, non-empty folderName values. All methods share the db handle, which is obtained
 * at construction from SQLiteTransactionManager and replaced whenever refresh is called. Lookup
 * methods close their cursor in a finally block, so an exception while mapping a row does not
 * leave it open.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import ads.banner.MiscUtils;

import app.animation.AnimIconUtils;

import app.text.TextBuilders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.DiagnosticsHelper;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.migration.SQLiteDBUpgradeHelper;
import com.quabevik.common.util.TimberLog;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLiteImageDataDao implements ImageDataDao, SQLiteDatabaseRefreshListener {
    public static final String TAG = "SQLiteImageDataDao";
    public static final String TABLE = "image_data";

    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_DATA = "data";
    /**
     * The Java name says container but the SQL column is folderName; mapRow reads it through
     * QUERY_COLUMN_INDEX_FOLDERNAME.
     */
    public static final String COLUMN_CONTAINERNAME = "folderName";
    public static final String COLUMN_DPI = "dpi";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_THUMB = "thumb";
    public static final String COLUMN_DATEUPDATED = "date_updated";
    public static final String COLUMN_ANIMATED_URI = "animatedUri";
    public static final String COLUMN_ANIMATED_DATA = "animatedData";

    /**
     * Positions of each column in QUERY_COLUMNS. mapRow reads by these indexes, so reordering
     * QUERY_COLUMNS without updating them puts values into the wrong ImageData fields.
     */
    private static final int QUERY_COLUMN_INDEX_URI = 0;
    private static final int QUERY_COLUMN_INDEX_TYPE = 1;
    private static final int QUERY_COLUMN_INDEX_WIDTH = 2;
    private static final int QUERY_COLUMN_INDEX_HEIGHT = 3;
    private static final int QUERY_COLUMN_INDEX_DATA = 4;
    private static final int QUERY_COLUMN_INDEX_FOLDERNAME = 5;
    private static final int QUERY_COLUMN_INDEX_DPI = 6;
    private static final int QUERY_COLUMN_INDEX_CONTENT_TYPE = 7;
    private static final int QUERY_COLUMN_INDEX_THUMB = 8;
    private static final int QUERY_COLUMN_INDEX_DATEUPDATED = 9;
    private static final int QUERY_COLUMN_INDEX_ANIMATED_URI = 10;
    private static final int QUERY_COLUMN_INDEX_ANIMATED_DATA = 11;

    /**
     * Projection used by every full-row query; its order defines the cursor indexes above.
     */
    private static final String[] QUERY_COLUMNS = new String[] {
        COLUMN_URI,
        COLUMN_TYPE,
        COLUMN_WIDTH,
        COLUMN_HEIGHT,
        COLUMN_DATA,
        COLUMN_CONTAINERNAME,
        COLUMN_DPI,
        COLUMN_CONTENT_TYPE,
        COLUMN_THUMB,
        COLUMN_DATEUPDATED,
        COLUMN_ANIMATED_URI,
        COLUMN_ANIMATED_DATA
    };

    /**
     * uri is the primary key, so each image has at most one row. date_updated is an INTEGER column
     * read back with getLong.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE + " (" + 
            COLUMN_URI + " TEXT PRIMARY KEY, " + 
            COLUMN_TYPE + " TEXT, " + 
            COLUMN_WIDTH + " INTEGER, " + 
            COLUMN_HEIGHT + " INTEGER, " + 
            COLUMN_DATA + " TEXT, " + 
            COLUMN_CONTAINERNAME + " TEXT, " + 
            COLUMN_DPI + " INTEGER, " + 
            COLUMN_CONTENT_TYPE + " TEXT, " + 
            COLUMN_THUMB + " TEXT,  " + 
            COLUMN_DATEUPDATED + " INTEGER, " + 
            COLUMN_ANIMATED_URI + " TEXT, " + 
            COLUMN_ANIMATED_DATA + " TEXT )";

    /**
     * Has no IF EXISTS, so it fails when the table is absent.
     */
    public static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE;
    
    /**
     * Connection used by every query; set in the constructor and replaced by refresh.
     */
    private SQLiteDatabase db;
    
    public SQLiteImageDataDao(Context context) {
        // db is still null at this point, so getDatabase always falls through to onCreateDatabase
        // during construction.
        db = getDatabase(context);
    }
    
    // private method
    private Cursor getDistinctColumnValueCursor(String column, String selection, String[] selectionArgs) {
        String realSelection = AnimIconUtils.concatFour(column, " IS NOT NULL AND ", column, "!=''");
        if (selection != null)
            realSelection = DiagnosticsHelper.concatStrings(realSelection, " AND ", selection);
        return db.query(true, TABLE, new String[]{column}, realSelection, selectionArgs, null, null, null, null);
    }
    
    /**
     * Builds "column IS NOT NULL AND column!=''" and appends " AND " plus the caller's selection.
     * For column folderName and selection "type=? AND contentType=?", the where clause becomes
     * folderName IS NOT NULL AND folderName!='' AND type=? AND contentType=?. The leading true
     * requests DISTINCT rows, and sort becomes the ORDER BY clause.
     */
    private Cursor getDistinctColumnValueCursorWithSorting(String column, String selection, String[] selectionArgs, String sort) {
        StringBuilder buf = new StringBuilder();
        buf.append(column).append(" IS NOT NULL AND ").append(column).append("!=''");
        if (selection != null)
            buf.append(" AND ").append(selection);
        return db.query(true, TABLE, new String[]{column}, buf.toString(), selectionArgs, null, null, sort, null);
    }
    
    /**
     * Builds one ImageData from the current row of a cursor queried with QUERY_COLUMNS. It reads
     * by position, not by name, and does not move the cursor.
     */
    private ImageData mapRow(Cursor cursor) {
        ImageData data = new ImageData();
        data.setUri(cursor.getString(QUERY_COLUMN_INDEX_URI));
        data.setType(cursor.getString(QUERY_COLUMN_INDEX_TYPE));
        data.setWidth(cursor.getInt(QUERY_COLUMN_INDEX_WIDTH));
        data.setHeight(cursor.getInt(QUERY_COLUMN_INDEX_HEIGHT));
        data.setData(cursor.getString(QUERY_COLUMN_INDEX_DATA));
        data.setContainerName(cursor.getString(QUERY_COLUMN_INDEX_FOLDERNAME));
        data.setDpi(cursor.getInt(QUERY_COLUMN_INDEX_DPI));
        data.setContentType(cursor.getString(QUERY_COLUMN_INDEX_CONTENT_TYPE));
        data.setThumb(cursor.getString(QUERY_COLUMN_INDEX_THUMB));
        data.setDateUpdated(cursor.getLong(QUERY_COLUMN_INDEX_DATEUPDATED));
        data.setAnimatedUri(cursor.getString(QUERY_COLUMN_INDEX_ANIMATED_URI));
        data.setAnimatedData(cursor.getString(QUERY_COLUMN_INDEX_ANIMATED_DATA));
        return data;
    }

    /**
     * Inserts a row with every field, including uri. Because uri is the primary key,
     * SQLiteDatabase.insert adds no second row for an existing uri and signals that only through
     * its return value, which is not checked here. Existing images must therefore be changed
     * through update.
     */
    @Override
    public void add(ImageData data) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_URI, data.getUri());
        cv.put(COLUMN_TYPE, data.getType());
        cv.put(COLUMN_WIDTH, data.getWidth());
        cv.put(COLUMN_HEIGHT, data.getHeight());
        cv.put(COLUMN_DATA, data.getData());
        cv.put(COLUMN_CONTAINERNAME, data.getContainerName());
        cv.put(COLUMN_DPI, data.getDpi());
        cv.put(COLUMN_CONTENT_TYPE, data.getContentType());
        cv.put(COLUMN_THUMB, data.getThumb());
        cv.put(COLUMN_DATEUPDATED, data.getDateUpdated());
        cv.put(COLUMN_ANIMATED_URI, data.getAnimatedUri());
        cv.put(COLUMN_ANIMATED_DATA, data.getAnimatedData());
        db.insert(TABLE, null, cv);
    }

    /**
     * Removes all rows but keeps the table.
     */
    @Override
    public void clear() {
        db.delete(TABLE, null, null);
    }
    
    /**
     * count(*) always yields one row; the 0 fallback covers a cursor with no rows.
     */
    @Override
    public int count() {
        final String[] columns = new String[]{"count(*)"};
        Cursor c = db.query(TABLE, columns, null, null, null, null, null);
        try {
            return c.moveToNext() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    @Override
    public int count(String type) {
        final String[] columns = new String[] {"count(*)"};
        final String selection = COLUMN_TYPE + "=?";
        final String[] selectionArgs = {type};
        Cursor c = db.query(TABLE, columns, selection, selectionArgs, null, null, null);
        try {
            return c.moveToNext() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Both type and contentType must match exactly; the values are bound as ? arguments rather
     * than spliced into the SQL.
     */
    @Override
    public int count(String type, String contentType) {
        final String[] columns = new String[] {"count(*)"};
        final String selection = COLUMN_TYPE + "=? AND " + COLUMN_CONTENT_TYPE + "=?";
        final String[] selectionArgs = {type, contentType};
        Cursor c = db.query(TABLE, columns, selection, selectionArgs, null, null, null);
        try {
            return c.moveToNext() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Returns true when a row was removed; since uri is the primary key, at most one row can
     * match.
     */
    @Override
    public boolean delete(String uri) {
        final String selection = COLUMN_URI + "=?";
        final String[] selectionArgs = {uri};
        int count = db.delete(TABLE, selection, selectionArgs);
        return count > 0;
    }

    /**
     * Logs a header of all column names, then every row in the same comma-separated layout,
     * between start and end markers. A null projection selects all table columns, not only
     * QUERY_COLUMNS.
     */
    public void dump() {
        TimberLog.d(TAG, "==========start dump");

        Cursor c = db.query(TABLE, null, null, null, null, null, null);

        if (c == null) {
            return;
        }

        int cc = c.getColumnCount();
        String columns = "";
        for (int i = 0; i < cc; i++) {
            columns = TextBuilders.startBuilder(columns).append(c.getColumnName(i)).toString();
            // No comma follows the last column, so columns a, b and c log as a,b,c.
            if (i != (cc-1)) {
                columns = MiscUtils.concat(columns, ",");
            }
        }
        TimberLog.d(TAG, columns);

        while (c.moveToNext()) {
            String row = "";
            for (int i = 0; i < cc; i++) {
                try {
                    // A null value prints as the text null through string concatenation.
                    row = row + c.getString(i);
                    if (i != (cc-1)) {
                        row = row + ",";
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            TimberLog.d(TAG, row);
        }

        c.close();

        TimberLog.d(TAG, "==========end dump");
    }

    @Override
    public void externalToInternal() {
        // Hands the current handle to the migration helper, which performs the storage move.
        SQLiteDBUpgradeHelper.migrationImageDataStorage(db);
    }

    /**
     * Returns every row keyed by uri in a HashMap, so iteration order is unspecified; an empty
     * table yields an empty map.
     */
    @Override
    public Map<String, ImageData> findAll() {
        Map<String, ImageData> map = new HashMap<String, ImageData>();
        Cursor c = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                final ImageData data = mapRow(c);
                map.put(data.getUri(), data);
            }
            return map;
        } finally {
            c.close();
        }
    }

    @Override
    public ImageData findByAnimatedUri(String animatedUri) {
        animatedUri = validateUriString(animatedUri);
        final String selection = COLUMN_ANIMATED_URI + "=?";
        final String[] selectionArgs = {animatedUri};
        Cursor c = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        try {
            return c.moveToNext() ? mapRow(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Returns rows whose type matches exactly, in no particular order, or an empty list when none
     * match.
     */
    @Override
    public List<ImageData> findByType(String type) {
        List<ImageData> list = new ArrayList<ImageData>();
        final String selection = COLUMN_TYPE + "=?";
        final String[] selectionArgs = {type};
        Cursor c = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(mapRow(c));
            }
            return list;
        } finally {
            c.close();
        }
    }

    @Override
    public List<ImageData> findByTypes(String type, String contentType) {
        List<ImageData> list = new ArrayList<ImageData>();
        final String selection = COLUMN_TYPE + "=? AND " + COLUMN_CONTENT_TYPE + "=?";
        final String[] selectionArgs = {type, contentType};
        Cursor c = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(mapRow(c));
            }
            return list;
        } finally {
            c.close();
        }
    }

    /**
     * A null or empty containerName selects rows with no folder, where folderName is NULL or the
     * empty string, so both ways of storing "no folder" are found. Otherwise the folder must match
     * exactly. Results are newest first by date_updated.
     */
    @Override
    public List<ImageData> findByTypesAndFolder(String type, String contentType, String containerName) {
        List<ImageData> list = new ArrayList<ImageData>();
        String selection;
        String[] selectionArgs;
        if(containerName == null || containerName.length() == 0){
            selection = COLUMN_TYPE + "=? AND " + COLUMN_CONTENT_TYPE + "=? AND (" + COLUMN_CONTAINERNAME + " IS NULL OR " + COLUMN_CONTAINERNAME + "='')";
            selectionArgs = new String[] {type, contentType};
        } else {
            selection = COLUMN_TYPE + "=? AND " + COLUMN_CONTENT_TYPE + "=? AND " + COLUMN_CONTAINERNAME + " =? ";
            selectionArgs = new String[] {type, contentType, containerName};
        }
        Cursor c = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, COLUMN_DATEUPDATED + " DESC");
        try {
            while (c.moveToNext()) {
                list.add(mapRow(c));
            }
            return list;
        } finally {
            c.close();
        }
    }

    /**
     * Uses the same selection as findByTypesAndFolder but sorts by date_updated ascending, so the
     * oldest rows come first.
     */
    @Override
    public List<ImageData> findByTypesAndFolderASC(String type, String contentType, String containerName) {
        List<ImageData> list = new ArrayList<ImageData>();
        String selection;
        String[] selectionArgs;
        if(containerName == null || containerName.length() == 0){
            selection = COLUMN_TYPE + "=? AND " + COLUMN_CONTENT_TYPE + "=? AND (" + COLUMN_CONTAINERNAME + " IS NULL OR " + COLUMN_CONTAINERNAME + "='')";
            selectionArgs = new String[] {type, contentType};
        } else {
            selection = COLUMN_TYPE + "=? AND " + COLUMN_CONTENT_TYPE + "=? AND " + COLUMN_CONTAINERNAME + " =? ";
            selectionArgs = new String[] {type, contentType, containerName};
        }
        Cursor c = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, COLUMN_DATEUPDATED);
        try {
            while (c.moveToNext()) {
                list.add(mapRow(c));
            }
            return list;
        } finally {
            c.close();
        }
    }


    /**
     * Looks up by the uri exactly as given, unlike findByAnimatedUri, which strips the query
     * first; returns null when no row matches.
     */
    @Override
    public ImageData findByUri(String uri) {
        final String selection = COLUMN_URI + "=?";
        final String[] selectionArgs = {uri};
        Cursor c = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        try {
            return c.moveToNext() ? mapRow(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Collects distinct, non-empty folder names for one type and content type. The LinkedHashSet
     * keeps the cursor's order, which the query sorts by date_updated descending.
     */
    @Override
    public Set<String> getAllFolderNameByContentType(String type, String contentType) {
        final LinkedHashSet<String> set = new LinkedHashSet<String>();
        String selection = COLUMN_TYPE + "=? AND " + COLUMN_CONTENT_TYPE + "=?";
        Cursor c = getDistinctColumnValueCursorWithSorting(COLUMN_CONTAINERNAME, selection, new String[] {type, contentType}, COLUMN_DATEUPDATED + " DESC");
        try {
            while (c.moveToNext()) {
                String t = c.getString(0);
                set.add(t);
            }
            return set;
        } finally {
            c.close();
        }
    }

    /**
     * The argument is matched against the type column, not contentType. The names come back in a
     * HashSet with no defined order.
     */
    @Override
    public Set<String> getAllFolderNames(String contentType) {
        final HashSet<String> set = new HashSet<String>();
        String selection = COLUMN_TYPE + "=?";
        Cursor c = getDistinctColumnValueCursor(COLUMN_CONTAINERNAME, selection, new String[] {contentType});
        try {
            while (c.moveToNext()) {
                String t = c.getString(0);
                set.add(t);
            }
            return set;
        } finally {
            c.close();
        }
    }

    /**
     * Returns the current handle if one is set; otherwise opens one through onCreateDatabase.
     */
    public SQLiteDatabase getDatabase(Context context) {
        return db != null ? db : onCreateDatabase(context);
    }
    
    /**
     * Requests a handle from the shared SQLiteTransactionManager, passing this DAO, which is a
     * SQLiteDatabaseRefreshListener, as the argument.
     */
    public SQLiteDatabase onCreateDatabase(Context context) {
        SQLiteTransactionManager transactionManager = SQLiteTransactionManager.getInstance(context);
        return transactionManager.getDatabase(this);
    }

    /**
     * Each method reads the field at call time, so every query after this call goes to the new
     * handle.
     */
    @Override
    public void refresh(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Rewrites every column except uri for the row whose uri equals data.getUri(). If no row has
     * that uri, nothing is written, so new images must go through add.
     */
    @Override
    public void update(ImageData data) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, data.getType());
        cv.put(COLUMN_WIDTH, data.getWidth());
        cv.put(COLUMN_HEIGHT, data.getHeight());
        cv.put(COLUMN_DATA, data.getData());
        cv.put(COLUMN_CONTAINERNAME, data.getContainerName());
        cv.put(COLUMN_DPI, data.getDpi());
        cv.put(COLUMN_CONTENT_TYPE, data.getContentType());
        cv.put(COLUMN_THUMB, data.getThumb());
        cv.put(COLUMN_DATEUPDATED, data.getDateUpdated());
        cv.put(COLUMN_ANIMATED_URI, data.getAnimatedUri());
        cv.put(COLUMN_ANIMATED_DATA, data.getAnimatedData());
        String whereClause = COLUMN_URI + "=?";
        String[] whereArgs = new String[] {data.getUri()};
        db.update(TABLE, cv, whereClause, whereArgs);
    }
    
    public final String validateUriString(String uriString) {
        try {
            return Uri.parse(uriString).buildUpon().clearQuery().build().toString();
        } catch (NullPointerException e) {
            return null;
        }
    }
}
