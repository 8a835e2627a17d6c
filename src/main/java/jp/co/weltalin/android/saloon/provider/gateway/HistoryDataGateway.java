/*
 * Carries rows between callers and the "history" table of the database that a DatabaseHelper
 * opens. Each operation opens a writable database, begins a transaction, runs one statement and
 * ends the transaction in a finally block. The writing operations call setTransactionSuccessful
 * only after their statement returns. A SQLiteException is logged and turned into a fallback
 * result (a null cursor, -1 or 0) instead of being thrown, so callers must check those values.
 * find and both inserts get the database through DatabaseUtil with RETRY_LIMIT, while update and
 * delete ask the helper directly.
 */
package jp.co.weltalin.android.saloon.provider.gateway;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.weltalin.android.saloon.database.DatabaseHelper;
import jp.co.weltalin.android.saloon.database.DatabaseUtil;
import jp.co.weltalin.android.saloon.database.table.HistoryTable;
import jp.co.weltalin.android.saloon.util.Logger;

/**
 * 検索履歴などのデータと永続ストレージとの橋渡しを行う。
 */
public class HistoryDataGateway implements DataGateway {

    /**
     * Passed with the helper to DatabaseUtil.getWritableDatabase whenever find or an insert needs
     * a database handle.
     */
    private static final int RETRY_LIMIT = 2;
    private final DatabaseHelper mHelper;

    /**
     * Rejects a null helper at construction, so no later operation has to check it.
     */
    public HistoryDataGateway(final DatabaseHelper helper) {
        if (helper == null) {
            throw new IllegalArgumentException("Helper must not be null");
        }
        this.mHelper = helper;
    }

    @Override
    public Cursor find(final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final String limit) {
        // Stays null if opening the database or running the query throws SQLiteException, and null
        // is then what the caller gets.
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            // setTransactionSuccessful is not called here because the query writes nothing; the
            // transaction is ended in finally before the cursor is handed back.
            database.beginTransaction();
            cursor = database.query("history", projection, selection, selectionArgs, null, null, sortOrder, limit);
        } catch (SQLiteException e) {
            Logger.error(e);
        } finally {
            DatabaseUtil.endTransaction(database);
        }
        return cursor;
    }

    @Override
    public long insert(final ContentValues values) {
        // -1 is the result both for null values and for any insert that throws SQLiteException.
        long insertId = -1;
        if (values == null) {
            return insertId;
        }
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();
            // insertOrThrow raises SQLiteException instead of returning -1, which skips
            // setTransactionSuccessful, so the transaction ends unmarked and its changes are not
            // committed.
            insertId = database.insertOrThrow("history", null, values);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.error(e);
        } finally {
            DatabaseUtil.endTransaction(database);
        }
        Logger.debug("InsertID:%d", insertId);
        return insertId;
    }

    @Override
    public int insert(ContentValues[] values) {
        int insertedNumber = 0;
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();
            // Worked case: three values, where the second violates a constraint. The first row is
            // inserted, the second throws, insertedNumber keeps 0 and the unmarked transaction
            // discards the first row, so the batch is all or nothing.
            insertedNumber = insertOrThrow(database, values);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.error(e);
        } finally {
            DatabaseUtil.endTransaction(database);
        }
        return insertedNumber;
    }

    @Override
    public int update(final ContentValues values, final String selection, final String[] selectionArgs) {
        int updateNumber = 0;
        if (values == null) {
            return updateNumber;
        }
        SQLiteDatabase database = null;
        try {
            // Unlike find and the inserts, this asks the helper directly, without the retry limit.
            database = mHelper.getWritableDatabase();
            database.beginTransaction();
            // Returns the number of rows SQLite changed; a null selection updates every row of
            // history.
            updateNumber = database.update("history", values, selection, selectionArgs);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.error(e);
        } finally {
            DatabaseUtil.endTransaction(database);
        }
        return updateNumber;
    }

    @Override
    public int delete(final String selection, final String[] selectionArgs) {
        int deleteNumber = 0;
        SQLiteDatabase database = null;
        try {
            database = mHelper.getWritableDatabase();
            database.beginTransaction();
            // A null selection deletes every row; the count comes from SQLite.
            deleteNumber = database.delete("history", selection, selectionArgs);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.error(e);
        } finally {
            DatabaseUtil.endTransaction(database);
        }
        return deleteNumber;
    }

    /**
     * 取得が不安定な永続ストレージと対話するためにSQLiteDatabaseへのハンドルを取得する。
     * @see DatabaseUtil#getWritableDatabase(DatabaseHelper, int)
     */
    private SQLiteDatabase getWritableDatabase() {
        return DatabaseUtil.getWritableDatabase(mHelper, RETRY_LIMIT);
    }

    /**
     * Inserts each non-null element in array order and counts only those, so [a, null, b] returns
     * 2. The first failure propagates, which leaves the caller's transaction unmarked. Unlike the
     * single-row insert, each element is first passed to HistoryTable.updateTimestamp.
     */
    private static int insertOrThrow(final SQLiteDatabase database, final ContentValues[] values) throws SQLiteException {
        int numberOfInsert = 0;
        for (ContentValues val : values) {
            if (val != null) {
                HistoryTable.updateTimestamp(val);
                database.insertOrThrow("history", null, val);
                numberOfInsert++;
            }
        }
        return numberOfInsert;
    }
}
