/*
 * Room implementation of BufferDatabase at schema version 1, with one table, logs, indexed on
 * process_state. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, validates
 * and opens the schema, and passes the open database to Room's callbacks. The resulting helper
 * comes from the configured SQLite factory. The invalidation tracker watches only logs, and
 * getLogDao lazily builds one RoomLogDao that every caller shares.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class BufferDatabase_Impl extends BufferDatabase {
    /**
     * Volatile, so that a DAO published inside the synchronized block of getLogDao is seen by
     * threads that read it without the lock.
     */
    public volatile AbstractDataStore logDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version. A database file at any other version goes through Room's
        // migration path instead of createAllTables.
        final RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // id autoincrements, log may be NULL, and process_state and created_date must be
                // set. These exact types and nullability are what onValidateSchema expects later.
                database.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `log` TEXT, `process_state` INTEGER NOT NULL, `created_date` INTEGER NOT NULL)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_logs_process_state` ON `logs` (`process_state`)");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row with id 42 stores the identity hash that RoomOpenHelper compares
                // on each open with the hash passed to its constructor. A schema change must
                // therefore update both strings together.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3003e619953ce889cb0bdb74ebb65db9')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Only logs is dropped. The loop below calls nothing on the callbacks; it only
                // throws NullPointerException on a null entry.
                database.execSQL("DROP TABLE IF EXISTS `logs`");
                List<? extends RoomDatabase.Callback> mCallbacks = BufferDatabase_Impl.this.mCallbacks;
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        Objects.requireNonNull(mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase database) {
                List<? extends RoomDatabase.Callback> mCallbacks = BufferDatabase_Impl.this.mCallbacks;
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        Objects.requireNonNull(mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The opened database is stored in RoomDatabase's field and invalidation tracking
                // starts before user callbacks run, so those callbacks can already use the
                // database.
                mDatabase = database;
                internalInitInvalidationTracker(database);
                List<? extends RoomDatabase.Callback> mCallbacks = BufferDatabase_Impl.this.mCallbacks;
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Expected shape of logs: id is primary-key position 1 and not null, log is
                // nullable TEXT, and the other two columns are not-null INTEGER with no default.
                final HashMap<String, TableInfo.Column> columnsLogs = new HashMap<String, TableInfo.Column>(4);
                columnsLogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLogs.put("log", new TableInfo.Column("log", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLogs.put("process_state", new TableInfo.Column("process_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLogs.put("created_date", new TableInfo.Column("created_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> foreignKeysLogs = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesLogs = new HashSet<TableInfo.Index>(1);
                indicesLogs.add(new TableInfo.Index("index_logs_process_state", false, Arrays.asList("process_state"), Arrays.asList("ASC")));
                final TableInfo _infoLogs = new TableInfo("logs", columnsLogs, foreignKeysLogs, indicesLogs);
                final TableInfo _existingLogs = TableInfo.read(database, "logs");
                // Any difference in columns, types, nullability, primary key, foreign keys or the
                // process_state index fails validation. The message gives the expected and found
                // table descriptions.
                if (!_infoLogs.equals(_existingLogs)) {
                    return new RoomOpenHelper.ValidationResult(false, "logs(jp.co.weltalin.android.yas.core.BufferLogs).\n"
                            + " Expected:\n" + _infoLogs + "\n"
                            + " Found:\n" + _existingLogs);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3003e619953ce889cb0bdb74ebb65db9", "372ae7a7567db603edca64abe8850816");
        final Context context = configuration.context;
        final String name = configuration.name;
        // A null context throws IllegalArgumentException before any helper is created.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // configuration.name becomes the file name, and noBackupDirectory(false) keeps the file in
        // the normal database directory.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openCallback).noBackupDirectory(false).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Only logs is tracked; the empty maps mean there are no shadow tables and no views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "logs");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread. The DELETE runs in a transaction, so a failure leaves every
        // row in place; the table itself is always kept.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `logs`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AbstractDataStore.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // There are no auto-migrations, and getRequiredAutoMigrationSpecs matches this with an
        // empty set.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public AbstractDataStore getLogDao() {
        // Double-checked locking. The unlocked read serves the usual case, and the second check
        // inside the lock stops two threads from each building a RoomLogDao.
        if (logDao != null) {
            return logDao;
        } else {
            synchronized(this) {
                if(logDao == null) {
                    logDao = new RoomLogDao(this);
                }
                return logDao;
            }
        }
    }
}
