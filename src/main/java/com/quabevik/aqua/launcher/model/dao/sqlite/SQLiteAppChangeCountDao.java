/*
 * Keeps one counter for each ordered pair of components (an app and a candidate) in the
 * changed_componentnames table, keyed by one text that joins both marshalled names with a hyphen.
 * addOrIncrement reads the current row through getExistData, then either inserts it with count 1
 * or writes back count plus one. getCountByComponentNames reads the counter back and gives 0 when
 * no row exists, and resetCount sets it to 0 without removing the row. Every method works on the
 * database handle taken once in the constructor from the shared SQLiteObvaTorManager.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.aqua.launcher.model.dao.AppChangeCountDao;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import java.util.HashMap;
import java.util.Map;

public class SQLiteAppChangeCountDao implements AppChangeCountDao {
    public final static String TAG = "SQLiteAppChangeCountDao";
    public static final boolean DEBUG = false;
    
    public static final String TABLE = "changed_componentnames";
    public static final String COLUMN_RELATION_COMPONENTNAMES = "relation_componentnames";
    public static final String COLUMN_CHANGED_COUNT = "changed_count";
    
    private SQLiteDatabase db;
    /**
     * The QUERY_INDEX constants below are positions in this array, so reordering it means updating
     * them too.
     */
    private static final String[] QUERY_COLUMNS = {
        COLUMN_RELATION_COMPONENTNAMES,
        COLUMN_CHANGED_COUNT
    };
    
    private static final int QUERY_INDEX_COLUMN_RELATION_COMPONENTNAMES = 0;
    private static final int QUERY_INDEX_COLUMN_CHANGED_COUNT = 1;
    
    /**
     * Builds the primary-key text as the marshalled app name, "-", then the marshalled candidate
     * name. The order matters: (A, B) and (B, A) are separate rows. A null marshall result becomes
     * the literal text "null" in either half.
     */
    private String getMergedComponentNames(ComponentName appComponentName, ComponentName candidateComponentName) {
        StringBuilder sb = new StringBuilder(String.valueOf(ComponentNameMapper.marshall(appComponentName)));
        sb.append("-").append(ComponentNameMapper.marshall(candidateComponentName));
        return sb.toString();
    }
    
    /**
     * Gives a one-entry map from the stored key to its count, or null when no row matches or the
     * stored key is null. addOrIncrement treats null as "insert a new row". The cursor is closed
     * in finally on every return path.
     */
    private Map<String, Integer> getExistData(ComponentName appComponentName, ComponentName candidateComponentName) {
        String selection = COLUMN_RELATION_COMPONENTNAMES + "=?";
        String[] selectionArgs = { getMergedComponentNames(appComponentName, candidateComponentName) };
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        
        try {
            // The key column is the primary key, so at most one row can match and only the first
            // is read.
            if (cursor.moveToNext()) {
                String relationComponentNames = cursor.getString(QUERY_INDEX_COLUMN_RELATION_COMPONENTNAMES);
                int changedCount = cursor.getInt(QUERY_INDEX_COLUMN_CHANGED_COUNT);
                
                if (relationComponentNames != null) {
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    map.put(relationComponentNames, changedCount);
                    
                    return map;
                }
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        
        return null;
    }
    
    /**
     * db is still null here, so this always takes the shared database from
     * SQLiteObvaTorManager.
     */
    public SQLiteAppChangeCountDao(Context context) {
        this.db = getDatabase(context);
    }
    
    /**
     * Every DAO in this package gets the same database from the SQLiteObvaTorManager singleton.
     */
    public SQLiteDatabase onCreateDatabase(Context context) {
        return SQLiteObvaTorManager.getInstance(context).getDatabase();
    }
    
    /**
     * Returns the cached handle once it is set; only the constructor calls this while db is still
     * null.
     */
    public SQLiteDatabase getDatabase(Context context) {
        if(db == null) return onCreateDatabase(context);
        
        return db;
    }
    
    /**
     * The joined pair text is the primary key, so there is one counter per ordered pair.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE + " (" + 
    COLUMN_RELATION_COMPONENTNAMES + " TEXT PRIMARY KEY, " +
    COLUMN_CHANGED_COUNT + " INTEGER" + 
    ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE;

    @Override
    public void addOrIncrement(ComponentName appComponentName, ComponentName candidateComponentName) {
        ContentValues values = new ContentValues();
        Map<String, Integer> existData = getExistData(appComponentName, candidateComponentName);
        
        if (existData == null) {
            values.put(COLUMN_RELATION_COMPONENTNAMES, getMergedComponentNames(appComponentName, candidateComponentName));
            values.put(COLUMN_CHANGED_COUNT, 1);
            db.insert(TABLE, null, values);
        } else {
            // The map from getExistData has exactly one entry, so its first key is the stored row
            // key.
            String relationComponentNames = existData.keySet().iterator().next(); 
            
            String selection = COLUMN_RELATION_COMPONENTNAMES + "=?";
            String[] selectionArgs = { relationComponentNames };
            values.put(COLUMN_CHANGED_COUNT, existData.get(relationComponentNames)+1);
            db.update(TABLE, values, selection, selectionArgs);
        }
    }

    @Override
    public void clear() {
        db.delete(TABLE, null, null);
    }

    @Override
    public int count() {
        // count(*) yields a single row holding the total number of rows in the table.
        String[] columns = {"count(*)"};
        Cursor cursor = db.query(TABLE, columns, null, null, null, null, null);
        
        try {
            if ( ! cursor.moveToNext() ) return 0;
            
            int count = cursor.getInt(0);
            
            return count;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int getCountByComponentNames(ComponentName appComponentName, ComponentName candidateComponentName) {
        int count = 0;
        String selection = COLUMN_RELATION_COMPONENTNAMES + "=?";
        String[] selectionArgs = { getMergedComponentNames(appComponentName, candidateComponentName) };
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        
        try {
            if (cursor.moveToNext()) {
                count = cursor.getInt(QUERY_INDEX_COLUMN_CHANGED_COUNT);
            }
        } finally {
            cursor.close();
        }
        
        return count;
    }

    @Override
    public void resetCount(ComponentName appComponentName,
            ComponentName candidateComponentName) {
        String selection = COLUMN_RELATION_COMPONENTNAMES + "=?";
        String[] selectionArgs = { getMergedComponentNames(appComponentName, candidateComponentName) };
        ContentValues values = new ContentValues();
        values.put(COLUMN_CHANGED_COUNT, 0);
        
        db.update(TABLE, values, selection, selectionArgs);
    }
}
