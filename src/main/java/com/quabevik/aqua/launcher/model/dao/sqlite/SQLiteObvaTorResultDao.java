/*
 * Records, for each app component, one candidate component and an appkind, keyed by the marshalled
 * app ComponentName. addObvaTorData inserts when isInsertion finds no row for the app; otherwise
 * it replaces only the candidate. The lookups run both ways: from appkind to app component, and
 * from app component to appkind or candidate. deleteCandidateComponentName blanks candidates by
 * package substring. None of the methods are synchronized, and the database is shared with the
 * other DAOs through SQLiteObvaTorManager.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.obvator.ComponentRef;

import com.quabevik.aqua.launcher.app.DiagnosticsHelper;
import com.quabevik.aqua.launcher.model.dao.ObvaTorResultDao;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteObvaTorResultDao implements ObvaTorResultDao {
    public final static String TAG = "SQLiteObvaTorResultDao";
    public static final boolean DEBUG = false;
    
    public static final String TABLE = "obvator_items";
    
    public static final String COLUMN_APP_COMPONENTNAME = "app_component_name";
    public static final String COLUMN_CANDIDATE_COMPONENTNAME = "to_component_name";
    public static final String COLUMN_APPKIND = "appkind";
    
    /**
     * The QUERY_INDEX constants below give each column's position in this array.
     */
    private static final String[] QUERY_COLUMNS = {
        COLUMN_APP_COMPONENTNAME,
        COLUMN_CANDIDATE_COMPONENTNAME,
        COLUMN_APPKIND
    };
    
    private static final int QUERY_INDEX_COLUMN_APP_COMPONENTNAME = 0;
    private static final int QUERY_INDEX_COLUMN_CANDIDATE_COMPONENTNAME = 1;
    private static final int QUERY_INDEX_COLUMN_APPKIND = 2;
    
    private SQLiteDatabase db;
    
    public SQLiteObvaTorResultDao(Context context) {
        this.db = getDatabase(context);
    }
    
    public SQLiteDatabase onCreateDatabase(Context context) {
        return SQLiteObvaTorManager.getInstance(context).getDatabase();
    }
    
    public SQLiteDatabase getDatabase(Context context) {
        if(db == null) return onCreateDatabase(context);
        
        return db;
    }
    
    /**
     * The app component is the primary key, so each app has one row. appkind is not unique, so
     * several apps can share a kind.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE + " (" + 
    COLUMN_APP_COMPONENTNAME + " TEXT PRIMARY KEY, " +
    COLUMN_CANDIDATE_COMPONENTNAME + " TEXT, " +
    COLUMN_APPKIND + " TEXT " +  
    ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE;
    
    @Override
    public void addObvaTorData(ComponentName appComponentName, ComponentName candidateComponentName, String appKind) {
        if (isInsertion(appComponentName)) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_APP_COMPONENTNAME, ComponentNameMapper.marshall(appComponentName));
            values.put(COLUMN_CANDIDATE_COMPONENTNAME, ComponentNameMapper.marshall(candidateComponentName));
            values.put(COLUMN_APPKIND, appKind);
            db.insert(TABLE, null, values);
        } else {
            updateCandidateComponentName(appComponentName, candidateComponentName);
        }
    }
    
    @Override
    public void clear() {
        db.delete(TABLE, null, null);
    }
    
    @Override
    public int count() {
        String[] columns = {"count(*)"};
        Cursor cursor = db.query(TABLE, columns, null, null, null, null, null);

        try {
            if ( !cursor.moveToNext() )
                return 0;

            int count = cursor.getInt(0);

            return count;
        } finally {
            cursor.close();
        }
    }
    
    @Override
    public void delete(ComponentName componentName) {
        String whereClause = COLUMN_APP_COMPONENTNAME + "=?";
        String[] whereArgs = { ComponentNameMapper.marshall(componentName) };
        db.delete(TABLE, whereClause, whereArgs);
    }
    
    @Override
    public void deleteCandidateComponentName(String packageName) {
        String whereClause = COLUMN_CANDIDATE_COMPONENTNAME + " LIKE ?";
        String[] whereArgs = { DiagnosticsHelper.concatStrings("%", packageName, "%")};
        ContentValues values = new ContentValues();
        values.put(COLUMN_CANDIDATE_COMPONENTNAME, "");
        db.update(TABLE, values, whereClause, whereArgs);
    }
    
    @Override
    public List<ComponentRef> findAll() {
        List<ComponentRef> refs = new ArrayList<ComponentRef>();
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, null);
                
        try {
            while ( cursor.moveToNext() ) {
                ComponentRef re = new ComponentRef();
                re.component = ComponentNameMapper.unmarshall(cursor.getString(QUERY_INDEX_COLUMN_APP_COMPONENTNAME));
                ComponentNameMapper.unmarshall(cursor.getString(QUERY_INDEX_COLUMN_CANDIDATE_COMPONENTNAME));
                cursor.getString(QUERY_INDEX_COLUMN_APPKIND);
                
                refs.add(re);
            }
        } finally {
            cursor.close();
        }
        
        return refs;
    }


    @Override
    public ComponentName getAppComponentName(String appKind) {
        if(appKind == null) return null;
        
        String selection = COLUMN_APPKIND + "=?";
        String[] selectionArgs = {appKind};
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        
        String marshall = null;
        try {
            if ( cursor.moveToNext() ) marshall = cursor.getString(QUERY_INDEX_COLUMN_APP_COMPONENTNAME);
        } finally {
            cursor.close();
        }
        
        if (marshall != null)
            return ComponentNameMapper.unmarshall(marshall);
        
        return null;
    }

    @Override
    public String getAppKind(ComponentName componentName) {
        String selection = COLUMN_APP_COMPONENTNAME + "=?";
        String[] selectionArgs = { ComponentNameMapper.marshall(componentName)};

        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        
        try {
            if (cursor.moveToNext())
                return cursor.getString(QUERY_INDEX_COLUMN_APPKIND);
        } finally {
            cursor.close();
        }
        
        return null;
    }

    @Override
    public ComponentName getCandidateComponentName(ComponentName appComponentName) {
        if(appComponentName == null) return null;
        
        String selection = COLUMN_APP_COMPONENTNAME + "=?";
        String[] selectionArgs = { ComponentNameMapper.marshall(appComponentName)};
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        String marshall = null;
        
        try {
            if ( cursor.moveToNext() ) marshall = cursor.getString(QUERY_INDEX_COLUMN_CANDIDATE_COMPONENTNAME);
        } finally {
            cursor.close();
        }
        
        if (marshall != null)
            return ComponentNameMapper.unmarshall(marshall);
        
        return null;
    }
    
    @Override
    public void updateCandidateComponentName(ComponentName appComponentName, ComponentName candidateComponentName) {
        String selection = COLUMN_APP_COMPONENTNAME + "=?";
        String[] selectionArgs = { ComponentNameMapper.marshall(appComponentName) };
        
        ContentValues values = new ContentValues();
        values.put(COLUMN_CANDIDATE_COMPONENTNAME, candidateComponentName != null ? ComponentNameMapper.marshall(candidateComponentName) : null);
        
        db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public void updateCandidateComponentName(String appKind, ComponentName candidateComponentName) {
        String selection = COLUMN_APPKIND + "=?";
        String[] selectionArgs = { appKind };
        
        ContentValues values = new ContentValues();
        values.put(COLUMN_CANDIDATE_COMPONENTNAME, ComponentNameMapper.marshall(candidateComponentName));
        
        db.update(TABLE, values, selection, selectionArgs);
    }
    
    /**
     * True when no row has this app component. Because the app component is the primary key, the
     * count can only be 0 or 1.
     */
    private boolean isInsertion(ComponentName appComponentName){
        String selection = COLUMN_APP_COMPONENTNAME + "=?";
        String[] selectionArgs = { ComponentNameMapper.marshall(appComponentName) };
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
        int count = 0;
        try {
            count = cursor.getCount();
        } finally {
            cursor.close();
        }
        
        if(count != 0) return false;
        
        return true;
    }
}
