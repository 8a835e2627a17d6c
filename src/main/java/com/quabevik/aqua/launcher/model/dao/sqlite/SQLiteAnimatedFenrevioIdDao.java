/*
 * Stores one row per fenrevio id with the time it was last added, in a table opened through
 * SQLiteDb.AnimatedFenrevioIdOpenHelper. Every add first checks for the id with isInsertion to
 * choose between insert and update, then trims old rows with deleteOverRecords and notifies the
 * registered TaskCallback observers. add, count, deleteOverRecords and the observer methods
 * synchronize on this instance; hasAnimatedFenrevio takes the lock through isInsertion.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quabevik.aqua.launcher.app.TaskCallback;
import com.quabevik.aqua.launcher.model.dao.AnimatedFenrevioIdDao;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps fenrevio ids with their last add time. deleteOverRecords caps the table at 100 rows.
 */
public class SQLiteAnimatedFenrevioIdDao implements AnimatedFenrevioIdDao{
    private static final String TAG = "SQLiteInfoBadgeDao";
    public static final String TABLE = "animated_fenrevio_ids";
    
    public static final String COLUMN_HOMEPACKID = "fenrevio_id";
    public static final int QUERY_COLUMN_HOMEPACKID = 0;
    public static final String COLUMN_DOWNLOAD_TIME = "download_time";
    public static final int QUERY_COLUMN_DOWNLOAD_TIME = 1;
    
    public static String[] QUERY_COLUMNS = { 
        COLUMN_HOMEPACKID, // id
        COLUMN_DOWNLOAD_TIME,
    };
    
    /**
     * The id is the primary key, so there is at most one row per id; the download time goes into a
     * TEXT column.
     */
    public static final String SQL_CREATE_TABLE = 
        //@off
        "CREATE TABLE " + TABLE + " (" +
            COLUMN_HOMEPACKID + " TEXT PRIMARY KEY, " +
            COLUMN_DOWNLOAD_TIME + " TEXT " +
        ")"
        ;
        //@on
    
    public static final String SQL_DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS " + TABLE;
    
    private SQLiteDatabase db;
    
    private Set<TaskCallback> observerSet;
    
    public SQLiteAnimatedFenrevioIdDao(Context context) {
        // db is still null here, so getDatabase opens a new writable database via
        // onCreateDatabase; later calls return the stored field.
        db= getDatabase( context );
    }
    
    public SQLiteDatabase getDatabase(Context context) {
        if(db == null) {
            return onCreateDatabase(context);
        }
        
        return db;
    }
    
    
    public SQLiteDatabase onCreateDatabase(Context context) {
        SQLiteOpenHelper openHelper = new SQLiteDb.AnimatedFenrevioIdOpenHelper(context);
        return openHelper.getWritableDatabase();
    }
    
    /**
     * True when no row has this id. The id is passed as its decimal string, which matches the TEXT
     * key column; for example id 42 is looked up as "42".
     */
    private synchronized boolean isInsertion(Long fenrevioId){
        boolean isInsertion = true;
        
        String selection = SQLiteAnimatedFenrevioIdDao.COLUMN_HOMEPACKID + "=?";
        
        String[] arg = { String.valueOf(fenrevioId) };
        Cursor c = db.query( TABLE, QUERY_COLUMNS, selection, arg, null, null,  null);
        try{
            int countSize = 1;
            countSize = c.getCount();
            if(countSize != 0){
                isInsertion =  false;
            }
        }finally{
            c.close();
        }
        
        return isInsertion;
    }
    
    @Override
    public boolean hasAnimatedFenrevio(long homepackid){
        return !isInsertion(homepackid);
    }
    
    /**
     * Both the insert and the update set the time to the current clock in milliseconds, so
     * re-adding an id makes it the newest; trimming runs before observers are notified, so they
     * see the table after trimming.
     */
    @Override
    public synchronized void add(long homepackid){
        ContentValues values = new ContentValues();
        
        if(isInsertion(homepackid)){
            values.put(COLUMN_HOMEPACKID, homepackid);
            values.put(COLUMN_DOWNLOAD_TIME, System.currentTimeMillis());
            db.insert( TABLE, null, values );
        }else{
            String whereclause= SQLiteAnimatedFenrevioIdDao.COLUMN_HOMEPACKID + "=?";
            String[] arg = { String.valueOf(homepackid) };
            values.put(COLUMN_HOMEPACKID, homepackid);
            values.put(COLUMN_DOWNLOAD_TIME, System.currentTimeMillis());
            db.update( TABLE, values, whereclause, arg);
        }
        
        deleteOverRecords();
        
        notifyObservers();
    }
    
    @Override
    public synchronized int count(){
        int result = 0;
        
        String toColumn = "count(*)";
        // A count(*) projection yields one row with one column, so index 0 holds the count; an
        // empty table gives 0.
        Cursor c = db.query( TABLE, new String[]{toColumn}, null, null, null, null, null);
        try{
            if(c.moveToNext()){
                result = c.getInt(QUERY_COLUMN_HOMEPACKID);
            }
        }finally{
            c.close();
        }
        
        return result;
    }
    
    @Override
    public synchronized void addObserver(TaskCallback observer) {
        if (observerSet == null)
            observerSet = new HashSet<TaskCallback>();
        observerSet.add(observer);
    }
    
    @Override
    public synchronized void deleteObserver(TaskCallback observer) {
        if (observerSet == null) {
            return;
        }
        observerSet.remove(observer);
    }
    
    /**
     * Each onComplete runs on the calling thread while this DAO's lock is held.
     */
    @Override
    public synchronized void notifyObservers() {
        if (observerSet == null) {
            return;
        }
        
        for (TaskCallback observer : observerSet) {
            observer.onComplete();
        }
    }
    
    @Override
    public synchronized void deleteOverRecords(){
        int deletion = 100;
        
        int totalcount = count();
        if(totalcount > deletion){
            String orderBy = SQLiteAnimatedFenrevioIdDao.COLUMN_DOWNLOAD_TIME + " desc";
            Cursor c = db.query( TABLE, QUERY_COLUMNS, null, null, null, null, orderBy, String.valueOf(deletion));
            
            try{
                c.moveToLast();
                long last_toDownloadTime_time = c.getLong(QUERY_COLUMN_DOWNLOAD_TIME);
                String whereClause = COLUMN_DOWNLOAD_TIME + " < " + last_toDownloadTime_time;
                db.delete(TABLE, whereClause, null);
            }finally{
                c.close();
            }
        }
    }
    
    @Override
    public void deleteAll(){
        if(observerSet != null){
            observerSet.clear();
            observerSet =null;
        }
    }
}
