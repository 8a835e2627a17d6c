/*
 * Lazily opens one writable database through SQLiteDb.ObvaTorOpenHelper and hands that same handle
 * to every DAO that asks. Only the Context from the first getInstance call is used to open it.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteObvaTorManager {
    private static SQLiteObvaTorManager sInstance;
    
    private SQLiteDatabase db;

    private SQLiteObvaTorManager(Context context) {
        db = createDatabase(context);
    }

    public static SQLiteObvaTorManager getInstance(Context context) {
        // The class lock makes concurrent first calls build only one instance; later Context
        // arguments are ignored.
        synchronized (SQLiteObvaTorManager.class) {
            if (sInstance == null)
                sInstance = new SQLiteObvaTorManager(context);
        }
        
        return sInstance;
    }

    public SQLiteDatabase createDatabase(Context context) {
        SQLiteDb.ObvaTorOpenHelper helper = new SQLiteDb.ObvaTorOpenHelper(context);
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }
}
