/*
 * Opens the badge database once per process through SQLiteDb.InfoBadgeOpenHelper and returns that
 * writable handle. If opening throws SQLiteException, the error is reported and getInstance
 * returns null. Because sInstance stays null after a failure, the next call tries to open the
 * database again.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.quabevik.aqua.launcher.app.shrunk.a_2;

import logging.ErrorLogger;

public class SQLiteInfoBadgeManager {
    private static SQLiteInfoBadgeManager sInstance = null;
    
    private final SQLiteDatabase db;
    
    private SQLiteInfoBadgeManager(Context context) {
        db = createDatabase(context);
    }
    
    // singleton
    public static SQLiteInfoBadgeManager getInstance(Context context) {
        // Creation happens under the class lock, so concurrent first calls open only one database;
        // only the call that succeeds in creating the instance uses its context.
        synchronized (SQLiteInfoBadgeManager.class) {
            if (sInstance == null) {
                try {
                    sInstance = new SQLiteInfoBadgeManager(context);
                } catch (SQLiteException e) {
                    a_2.logNonFatal(e);
                    ErrorLogger.logException(e);
                }
            }
        }
        return sInstance;
    }
    
    public SQLiteDatabase createDatabase(Context context) {
        SQLiteDb.InfoBadgeOpenHelper helper = new SQLiteDb.InfoBadgeOpenHelper(context);
        return helper.getWritableDatabase();
    }
    
    public SQLiteDatabase getDatabase() {
        return db;
    }
}
