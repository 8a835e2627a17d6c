package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.cybevio.data.util.DataUtils;
import jp.co.weltalin.android.saloon.database.table.BaseTable;
import jp.co.weltalin.android.saloon.database.table.HistoryTable;

/**
 * Opens saloon.db at schema version 1 and runs the create or upgrade step of each registered
 * migration.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public final Map<String, BaseTable> migrations = new HashMap<>();

    public DatabaseHelper(Context context) {
        // The application context is used so the helper does not hold a short-lived context.
        super(context.getApplicationContext(), "saloon.db", null, 1);
        migrations.put("history", new HistoryTable());
    }


    /**
     * Runs the create step of every registered migration.
     */
    public final void createAll(SQLiteDatabase db) {
        // HashMap order is unspecified, so migrations must not rely on running in any particular
        // order.
        for (String name : migrations.keySet()) {
            migrations.get(name).create(db);
        }
    }

    /**
     * Runs the upgrade step of every registered migration.
     */
    public final void upgradeAll(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String name : migrations.keySet()) {
            migrations.get(name).upgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If a step throws SQLiteException, setTransactionSuccessful is skipped and the exception
        // is rethrown.
        try {
            db.beginTransaction();
            createAll(db);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw e;
        } finally {
            DataUtils.endTransactionQuietly(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // If a step throws SQLiteException, setTransactionSuccessful is skipped and the exception
        // is rethrown.
        try {
            db.beginTransaction();
            upgradeAll(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw e;
        } finally {
            DataUtils.endTransactionQuietly(db);
        }
    }
}
