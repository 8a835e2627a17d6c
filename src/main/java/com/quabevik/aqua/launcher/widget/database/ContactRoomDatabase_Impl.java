/*
 * Defines the storage for widget contacts as one SQLite table, contacts, keyed by an integer index
 * and holding non-null Id, Name and PhoneNumber text. createOpenHelper hands Room a delegate that
 * creates, drops, validates and opens that table at schema version 1, and the SQLite helper built
 * from the configuration drives those hooks. The invalidation tracker watches the same table, and
 * clearAllTables empties it. contactDao lazily creates the single data-access object that callers
 * read through.
 */
package com.quabevik.aqua.launcher.widget.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.widget.source.ContactDaoImpl;
import app.widget.source.WidgetDataSource;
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

public final class ContactRoomDatabase_Impl extends ContactRoomDatabase {
    /**
     * Volatile so that the double-checked lock in contactDao publishes a fully built object to
     * other threads without every call taking the lock.
     */
    public volatile WidgetDataSource _contactDao;

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared, so the list is empty.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final Map<Class<?>, List<Class<?>>> map = new HashMap<>();
        // WidgetDataSource is listed as needing no type converters.
        map.put(WidgetDataSource.class, Collections.<Class<?>>emptyList());
        return map;
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 is the schema version this delegate reports. The two strings after the
        // delegate are passed to RoomOpenHelper as identity hashes for checking the schema
        // recorded in room_master_table.
        final RoomOpenHelper open = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // index is the only primary-key column, so inserting a row with an index already
                // present conflicts with the existing row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`index` INTEGER NOT NULL, `Id` TEXT NOT NULL, `Name` TEXT NOT NULL, `PhoneNumber` TEXT NOT NULL, PRIMARY KEY(`index`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the identity hash in a fixed row, id 42, which later opens read back and
                // compare.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f1dbf0710fb94b4b96750a610fd8895d')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Only contacts is dropped; room_master_table is left in place.
                db.execSQL("DROP TABLE IF EXISTS `contacts`");
                // Here and in onCreate the loop only checks that each callback entry is non-null,
                // throwing NullPointerException for a null one; no callback method is invoked.
                if (ContactRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = ContactRoomDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        Objects.requireNonNull(ContactRoomDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                if (ContactRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = ContactRoomDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        Objects.requireNonNull(ContactRoomDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // The open database is stored before internalInitInvalidationTracker(db) and the callbacks run, so they see it
                // as already assigned.
                ContactRoomDatabase_Impl.this.mDatabase = db;
                ContactRoomDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (ContactRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = ContactRoomDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // Each registered callback's onOpen runs in list order with the same
                        // database.
                        ContactRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Before a migration, removes Room's full-text-search sync triggers;
                // createAllTables makes no FTS table here.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(4);
                // Column arguments are name, SQL type, not-null, primary-key position, default
                // value and created-from. index is position 1 of the key, and the text columns use
                // 0, meaning they are outside the key.
                _columnsContacts.put("index", new TableInfo.Column("index", "INTEGER", true, 1, null, 1));
                _columnsContacts.put("Id", new TableInfo.Column("Id", "TEXT", true, 0, null, 1));
                _columnsContacts.put("Name", new TableInfo.Column("Name", "TEXT", true, 0, null, 1));
                _columnsContacts.put("PhoneNumber", new TableInfo.Column("PhoneNumber", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
                // Reads the table's actual shape from the open database; any difference in a
                // column, foreign key or index makes equals fail.
                final TableInfo _existingContacts = TableInfo.read(db, "contacts");
                if (!_infoContacts.equals(_existingContacts)) {
                    // The message carries both descriptions so a mismatch shows expected against
                    // found; an invalid result makes RoomOpenHelper reject the open.
                    return new RoomOpenHelper.ValidationResult(false, "contacts(com.quabevik.aqua.launcher.widget.data.Contact).\n"
                            + " Expected:\n" + _infoContacts + "\n"
                            + " Found:\n" + _existingContacts);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f1dbf0710fb94b4b96750a610fd8895d", "5c44c7b66b56c8671b3aa2e7fe0d6a6b");
        final Context _context = config.context;
        final String _name = config.name;
        // A configuration without a context cannot build the SQLite helper, so this fails early
        // with IllegalArgumentException.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The RoomOpenHelper becomes the SQLite callback, so the helper's create, upgrade and open
        // events reach the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(open).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Only writes to contacts are tracked; there are no shadow or view tables to map.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "contacts");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the delete blocks on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // endTransaction in finally commits only if setTransactionSuccessful was reached, so a
            // failing delete is rolled back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `contacts`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public WidgetDataSource contactDao() {
        // This is the fast path without locking; the second null check inside the lock keeps two
        // threads from each building a ContactDaoImpl.
        if (_contactDao != null) {
            return _contactDao;
        } else {
            synchronized(this) {
                if(_contactDao == null) {
                    _contactDao = new ContactDaoImpl(this);
                }
                return _contactDao;
            }
        }
    }
}
