/*
 * Opens the saloon.db SQLite database at schema version 1 and hands schema work to registered
 * BaseTable objects, kept in a map by table name. onCreate and onUpgrade each wrap a pass over all
 * tables in one transaction, so a failure in any table rolls back the whole pass before the
 * exception is rethrown.
 */
package jp.co.weltalin.android.saloon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.weltalin.android.saloon.database.table.BaseTable;
import jp.co.weltalin.android.saloon.database.table.HistoryTable;
import jp.co.weltalin.android.saloon.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    // SQLiteのバージョン
    private static final int VERSION  = 1;

    // DB名
    private static final String NAME = "saloon.db";

    // テーブル
    private final Map<String, BaseTable> mTables = new HashMap<String, BaseTable>();

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     */
    public DatabaseHelper(Context context) {
        // Passing the application context keeps the helper from holding a shorter-lived Activity
        // or Service reachable.
        super(context.getApplicationContext(), NAME, null, VERSION);
        // Only tables put in this map are created or upgraded, and a second table with the same
        // NAME would replace the first.
        mTables.put(HistoryTable.NAME, new HistoryTable());
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // On SQLiteException the transaction is never marked successful, so the work rolls back;
        // the error is logged and rethrown.
        try {
            db.beginTransaction();
            createAll(db);
            db.setTransactionSuccessful();
        } catch(SQLiteException e) {
            Logger.error(e);
            throw e;
        } finally {
            // Commits only when setTransactionSuccessful ran and otherwise rolls back. The util
            // call does nothing when no transaction is open.
            DatabaseUtil.endTransaction(db);
        }
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            upgradeAll(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } catch(SQLiteException e) {
            Logger.error(e);
            throw e;
        } finally {
            DatabaseUtil.endTransaction(db);
        }
    }

    /**
     * 各テーブルを生成する。
     *
     * @param db データベース
     * @throws SQLiteException
     */
    private void createAll(SQLiteDatabase db) throws SQLiteException {
        // HashMap iteration order is unspecified, so tables are created in no fixed order and must
        // not depend on each other at creation time.
        Set<String> names = mTables.keySet();
        for (String name : names) {
            mTables.get(name).create(db);
        }
    }

    /**
     * 各テーブルをアップグレードする。
     *
     * @param db データベース
     * @param oldVersion 古いバージョン
     * @param newVersion 新しいバージョン
     * @throws SQLiteException
     */
    private void upgradeAll(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLiteException {
        Set<String> names = mTables.keySet();
        for (String name : names) {
            mTables.get(name).upgrade(db, oldVersion, newVersion);
        }
    }

}
