/*
 * Keeps one row per animated icon URI, with an animating flag stored as 1 or 0 and the fenrevio id
 * it belongs to. add chooses insert or update from an existence check by isInsertion; the other
 * queries look rows up by URI or by fenrevio id and read columns by their position in
 * QUERY_COLUMNS. Rows are removed either by URI through delete or all at once through clear, while
 * deleteAll touches only the observer set. Writing methods and the observer methods synchronize on
 * the instance; the single-URI lookups do not, except where they call isInsertion.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quabevik.aqua.launcher.app.TaskCallback;
import com.quabevik.aqua.launcher.model.dao.AnimatedIconIdDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Records animated icon URIs, one row per URI, with an animating flag and an owning fenrevio id.
 */
public class SQLiteAnimatedIconIdDao implements AnimatedIconIdDao {
	public static final boolean DEBUG = false;
	public static final String TAG = SQLiteAnimatedIconIdDao.class.getSimpleName();

	public static final String TABLE = "animated_icon_uris";

	public static final String COLUMN_ANIMATED_ICON_URI = "animated_icon_uri";
	private static final int QUERY_INDEX_COLUMN_ANIMATED_ICON_URI = 0;
	public static final String COLUMN_IS_ANIMATING = "is_animating";
    private static final int QUERY_INDEX_COLUMN_IS_ANIMATING = 1;
    public static final String COLUMN_FENREVIO_ID = "fenrevio_id";
    private static final int QUERY_INDEX_COLUMN_FENREVIO_ID = 2;
	


	/**
	 * The index constants above are positions in this array, so reordering it means updating them.
	 */
	private static final String[] QUERY_COLUMNS = { COLUMN_ANIMATED_ICON_URI, // id
			COLUMN_IS_ANIMATING, COLUMN_FENREVIO_ID };

	public static final String SQL_CREATE_TABLE =
	//@off
	"CREATE TABLE " + TABLE + " (" + 
		COLUMN_ANIMATED_ICON_URI + " TEXT PRIMARY KEY, " +
		COLUMN_IS_ANIMATING + " INTEGER, " +
		COLUMN_FENREVIO_ID + " TEXT " + 
		 ")";
	
	public static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE;
	
	private SQLiteDatabase db;
	
	private Set<TaskCallback> observerSet;

	public SQLiteAnimatedIconIdDao(Context context) {
		// db is still null at this point, so a new writable database is opened each time a DAO is
		// built.
		this.db = getDatabase(context);
	}
	
	public SQLiteDatabase getDatabase(Context context) {
		if(db == null) {
			return onCreateDatabase(context);
		}
		
		return db;
	}
	
	/**
	 * Opens through SQLiteDb.AnimatedFenrevioIdOpenHelper, the same helper class the fenrevio id
	 * DAO uses.
	 */
	public SQLiteDatabase onCreateDatabase(Context context) {
		SQLiteOpenHelper openHelper = new SQLiteDb.AnimatedFenrevioIdOpenHelper(context);
		return openHelper.getWritableDatabase();
	}
	
	/**
	 * True when no row has this URI, judged by the row count of an exact-match query.
	 */
	private synchronized boolean isInsertion(String animatedIconUri){
	    boolean isInsertion = true;
	    
	    String selection = SQLiteAnimatedIconIdDao.COLUMN_ANIMATED_ICON_URI + "=?";
	    
	    String[] arg = { animatedIconUri };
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
	
	/**
	 * Inserts a new URI, or overwrites the flag and fenrevio id of an existing one. Observers are
	 * not notified here.
	 */
	@Override
	public synchronized void add(String animatedIconUri, boolean isAnimating, long fenrevioId) {
	    ContentValues values = new ContentValues();
        
        // The check and the write run under one hold of the lock, since isInsertion re-enters the
        // same monitor.
        if(isInsertion(animatedIconUri)){
            values.put(COLUMN_ANIMATED_ICON_URI, animatedIconUri);
            values.put(COLUMN_IS_ANIMATING, isAnimating ? 1 : 0);
            // getAnimatedUrisReleatedFenrevio later matches this id by its decimal string.
            values.put(COLUMN_FENREVIO_ID, fenrevioId);
            db.insert( TABLE, null, values );
        }else{
            String whereclause= SQLiteAnimatedIconIdDao.COLUMN_ANIMATED_ICON_URI + "=?";
            String[] arg = { String.valueOf(animatedIconUri) };
            values.put(COLUMN_ANIMATED_ICON_URI, animatedIconUri);
            values.put(COLUMN_IS_ANIMATING, isAnimating ? 1 : 0);
            values.put(COLUMN_FENREVIO_ID, fenrevioId);
            db.update( TABLE, values, whereclause, arg);
        }
	}
	
	@Override
	public synchronized int count(){
	    int result = 0;
	    
	    String toColumn = "count(*)";
	    Cursor c = db.query( TABLE, new String[]{toColumn}, null, null, null, null, null);
	    try{
	        if(c.moveToNext()){
	            // The count(*) query returns one row with one column, so index 0 reads the count
	            // even though the constant names the URI column.
	            result = c.getInt(QUERY_INDEX_COLUMN_ANIMATED_ICON_URI);
	        }
	    }finally{
	        c.close();
	    }
	    
	    return result;
	}
	
	@Override
	public synchronized void delete(String animatedIconUri){
	    // null은 어떤 행과도 일치하지 않는다.
	    if (animatedIconUri == null) {
	        return;
	    }
	    String whereclause = COLUMN_ANIMATED_ICON_URI + "=?";
	    String[] arg = { animatedIconUri };
	    db.delete(TABLE, whereclause, arg);
	}
	
	@Override
	public synchronized void clear(){
	    // Removes all rows but leaves observers registered; deleteAll does the opposite.
	    db.delete(TABLE, null, null);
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

	@Override
	public synchronized void notifyObservers() {
		if (observerSet == null) {
			return;
		}

		// onComplete runs on the calling thread with the lock held; add does not call this, so
		// callers notify after their own writes.
		for (TaskCallback observer : observerSet) {
			observer.onComplete();
		}
	}
	
	@Override
	public synchronized Collection<String> findAll(){
	    Cursor c = db.query(TABLE, QUERY_COLUMNS, null, null, null,null,null);
        
        Collection<String> resultCollection = new ArrayList<String>();
        try{
            while(c.moveToNext()){
                String animatedIcon = c.getString(QUERY_INDEX_COLUMN_ANIMATED_ICON_URI);
                
                resultCollection.add(animatedIcon);
            }
        }finally{
            c.close();
        }
        
        return resultCollection;
	}
	@Override
	public void deleteAll(){
	    if(observerSet != null){
            observerSet.clear();
            observerSet =null;
        }
	}
	
	@Override
    public boolean hasIcon(String animatedIconUri){
        return !isInsertion(animatedIconUri);
    }
    
    @Override
    public boolean isAnimating(String animatedIconUri){
        boolean isAnimating = false;
        
        String selection = SQLiteAnimatedIconIdDao.COLUMN_ANIMATED_ICON_URI + "=?";
        
        String[] arg = { animatedIconUri };
        Cursor c = db.query( TABLE, QUERY_COLUMNS, selection, arg, null, null,  null);
        try{    
            int countSize = 1;
            if(c.moveToNext()){
                countSize = c.getInt(QUERY_INDEX_COLUMN_IS_ANIMATING);
                if(countSize == 1){
                    isAnimating =  true;
                }
            }
        }finally{
            c.close();
        }
        
        return isAnimating;
    }
    
    @Override
    public boolean needShareIcon(String animatedIconUri){
        return hasIcon(animatedIconUri) && !isAnimating(animatedIconUri);
    }
    
    @Override
    public long getFenrevioId(String animatedUri){
        String selection = SQLiteAnimatedIconIdDao.COLUMN_ANIMATED_ICON_URI + "=?";
        long fenrevioId = 0;
        
        String[] arg = { animatedUri };
        Cursor c = db.query( TABLE, QUERY_COLUMNS, selection, arg, null, null,  null);
        try{    
            if(c.moveToNext()){
                fenrevioId = c.getLong(QUERY_INDEX_COLUMN_FENREVIO_ID);
            }
        }finally{
            c.close();
        }
        
        return fenrevioId;
    }
    
    @Override
    public Set<String> getAnimatedUrisReleatedFenrevio(long fenrevioId){
        Collection<String> animatedUris = new HashSet<String>();
        String selection = SQLiteAnimatedIconIdDao.COLUMN_FENREVIO_ID + "=?";
        
        String[] arg = { String.valueOf(fenrevioId) };
        Cursor c = db.query( TABLE, QUERY_COLUMNS, selection, arg, null, null,  null);
        try{
            while(c.moveToNext()){
                String animatedIcon = c.getString(QUERY_INDEX_COLUMN_ANIMATED_ICON_URI);
                
                animatedUris.add(animatedIcon);
            }
        }finally{
            c.close();
        }
        
        return (Set<String>) animatedUris;
    }
}
