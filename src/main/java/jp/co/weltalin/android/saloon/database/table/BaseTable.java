package jp.co.weltalin.android.saloon.database.table;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Schema contract for one table. DatabaseHelper calls create for a new database and upgrade on a
 * version change.
 */
abstract public class BaseTable {

    /**
     * 無効な行ID。
     */
    static final public long INVALID_ROW_ID = -1L;
    
    /**
     * カラムID。
     */
    static final public String COLUMN_ID = "_id";

    /**
     * データベースを作成する。
     *
     * @param db データベース
     * @throws SQLiteException
     */
    abstract public void create(SQLiteDatabase db)
    throws SQLiteException;

    /**
     * データベースをアップグレードする。
     *
     * @param db データベース
     * @param oldVersion 古いバージョン
     * @param newVersion 新しいバージョン
     * @throws SQLiteException
     */
    abstract public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    throws SQLiteException;

    /**
     * データベースを削除する。
     *
     * @param db データベース
     * @throws SQLiteException
     */
    abstract public void drop(SQLiteDatabase db)
    throws SQLiteException;

}
