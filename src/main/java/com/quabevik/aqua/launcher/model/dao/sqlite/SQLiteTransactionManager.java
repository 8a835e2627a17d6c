/*
 * Keeps one process-wide SQLite database handle, opened writable when the instance is built, and
 * drives its transactions for the DAO layer. begin, commit and rollback wrap the handle's own
 * transaction calls and pass each step on to the registered transaction listeners. Components get
 * the handle through getDatabase, which also signs them up for refreshes. createAndPublish can
 * then open a new handle and push it to each of them.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import com.quabevik.aqua.launcher.model.dao.DaoTransactionManager;

import java.util.HashSet;
import java.util.Set;

public class SQLiteTransactionManager extends DaoTransactionManager implements SQLiteDatabasePublisher {
    
    private static SQLiteTransactionManager sInstance;
    /**
     * Builds the single instance lazily under the class lock, so concurrent first calls share one
     * object. Later calls ignore their context argument.
     */
    public static SQLiteTransactionManager getInstance(Context context) {
        synchronized (SQLiteTransactionManager.class) {
            if(sInstance == null) {
                sInstance = new SQLiteTransactionManager(context);
            }
            return sInstance;
        }
    }
    
    /**
     * Both sets are HashSets, so adding the same listener twice keeps one entry, and that listener
     * is called once per event.
     */
    private Set<SQLiteTransactionListener> transactionListeners = new HashSet<SQLiteTransactionListener>();
    private Set<SQLiteDatabaseRefreshListener> sqLiteDatabaseRefreshListeners = new HashSet<SQLiteDatabaseRefreshListener>();
    private SQLiteDatabase db;
    
    private SQLiteTransactionManager(Context context) {
        super(context);
        db = createDatabase(context);
    }

    private void callOnBeginListeners() {
        // Listeners are walked under the instance lock, the same lock that add, remove and
        // getDatabase take, so the sets are not changed during iteration.
        synchronized(this) {
            for(SQLiteTransactionListener listener: transactionListeners)
                listener.onBegin();
        }
    }

    private void callOnCommitListeners() {
        synchronized(this) {
            for(SQLiteTransactionListener listener: transactionListeners)
                listener.onCommit();
        }
    }

    private void callOnRollbackListeners() {
        synchronized(this) {
            for(SQLiteTransactionListener listener: transactionListeners)
                listener.onRollback();
        }
    }

    public synchronized void addTransactionListener(SQLiteTransactionListener listener) {
        transactionListeners.add(listener);
    }
    
    public synchronized void removeTransactionListener(SQLiteTransactionListener listener) {
        transactionListeners.remove(listener);
    }

    @Override
    public void begin() {
        db.beginTransaction();
        callOnBeginListeners();
    }

    @Override
    public void close() {
        db.close();
    }

    @Override
    public void commit() {
        // Listeners get onCommit before the transaction is marked successful and ended, so they
        // run while it is still open.
        callOnCommitListeners();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public synchronized void createAndPublish() {
        // Replaces the shared handle, then hands the new one to every listener that registered
        // through getDatabase.
        db = createDatabase(context);
        for(SQLiteDatabaseRefreshListener listener: sqLiteDatabaseRefreshListeners)
            listener.refresh(db);
    }
    
    public SQLiteDatabase createDatabase(Context context) {
        return new SQLiteDb.OpenHelper(context).getWritableDatabase();
    }

    /**
     * Registers the caller for later refreshes and returns the handle that is current at this
     * moment.
     */
    public synchronized SQLiteDatabase getDatabase(SQLiteDatabaseRefreshListener listener) {
        sqLiteDatabaseRefreshListeners.add(listener);
        return db;
    }

    @Override
    public void rollback() {
        callOnRollbackListeners();
        // Ending without setTransactionSuccessful makes SQLite roll back everything done since the
        // matching begin.
        db.endTransaction();
    }
};
