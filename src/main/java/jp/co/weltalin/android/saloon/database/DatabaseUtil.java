/*
 * Static SQLite helpers that open a writable database with bounded retries, end transactions and
 * close cursors. They tolerate null and log errors rather than throw them.
 */
package jp.co.weltalin.android.saloon.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.weltalin.android.saloon.util.Logger;

public class DatabaseUtil {

    /**
     * コンストラクタ。
     */
    private DatabaseUtil() {
    }

    /**
     * SQLiteDatabaseを取得する。
     *
     * @param helper ヘルパー
     * @param retryLimit データベースオブジェクトが取得できなかった場合のリトライ上限数
     * @return SQLiteDatabase 取得したデータベースオブジェクト
     * @throws SQLiteException
     */
    public static SQLiteDatabase getWritableDatabase(SQLiteOpenHelper helper, int retryLimit) throws SQLiteException {
        if (helper == null) {
            throw new IllegalArgumentException("Helper must not be null");
        }

        if (retryLimit < 0) {
            throw new IllegalArgumentException("RetryLimit must not be negative");
        }

        SQLiteDatabase db = null;

        // Makes up to retryLimit immediate attempts and logs each failure. With retryLimit 3, if
        // the first call throws and the second returns a database, the loop stops after two calls.
        // A limit of 0 makes no attempt and always reaches the throw below.
        for (int i = 0; i < retryLimit; i++) {
            try {
                db = helper.getWritableDatabase();
            } catch(SQLiteException e) {
                Logger.error(e);
            }

            if (db == null) {
                continue;
            } else {
                break;
            }
        }

        if (db == null) {
            throw new SQLiteException("Could not open the database in read/write mode");
        }

        return db;
    }

    /**
     * SQLiteDatabaseのトランザクションを完了する。
     *
     * @param db データベースオブジェクト
     */
    public static void endTransaction(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        // Skips the call when no transaction is open and swallows errors from ending one, so it
        // can sit in a finally block without masking the original exception.
        if (!db.inTransaction()) {
            return;
        }

        try {
            db.endTransaction();
        } catch(SQLiteException e) {
            Logger.error(e);
        }

    }

    /**
     * Cursorを閉じる。
     *
     * @param cursor カーソル
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        cursor.close();
    }

}
