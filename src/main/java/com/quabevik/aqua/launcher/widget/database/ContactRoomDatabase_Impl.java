package com.quabevik.aqua.launcher.widget.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.widget.source.ContactDaoImpl;
import app.widget.source.WidgetDataSource;
import roommigration.AutoMigrationSpec;
import roommigration.Migration;
import roomutil.DBUtil;
import roomutil.TableInfo;
import sqlite.SupportSQLiteDatabase;
import sqlite.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Room database holding the single `contacts` table at schema version 1, with no migrations or
 * auto-migrations.
 */
public final class ContactRoomDatabase_Impl extends ContactRoomDatabase {
    /**
     * volatile so the double-checked lazy creation in contactDao() publishes a fully built DAO to
     * other threads.
     */
    public volatile WidgetDataSource _contactDao;

    @Override
    public List<Migration> f(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> g() {
        return new HashSet<>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> h() {
        final Map<Class<?>, List<Class<?>>> map = new HashMap<>();
        // WidgetDataSource needs no type converters.
        map.put(WidgetDataSource.class, Collections.<Class<?>>emptyList());
        return map;
    }

    @Override
    public SupportSQLiteOpenHelper e(DatabaseConfiguration config) {
        final RoomOpenHelper open = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void a(final SupportSQLiteDatabase db) {
                // `index` is the integer primary key; the other three columns are non-null text.
                db.q("CREATE TABLE IF NOT EXISTS `contacts` (`index` INTEGER NOT NULL, `Id` TEXT NOT NULL, `Name` TEXT NOT NULL, `PhoneNumber` TEXT NOT NULL, PRIMARY KEY(`index`))");
                db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash stored in row 42 must equal the identity hash given to RoomOpenHelper
                // below; if the schema changes without updating both, opening the database fails
                // the identity check.
                db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f1dbf0710fb94b4b96750a610fd8895d')");
            }

            @Override
            public void b(final SupportSQLiteDatabase db) {
                // Drops the table so it can be recreated from scratch.
                db.q("DROP TABLE IF EXISTS `contacts`");
                if (ContactRoomDatabase_Impl.this.g != null) {
                    int _size = ContactRoomDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // Each registered callback must be non-null.
                        Objects.requireNonNull(ContactRoomDatabase_Impl.this.g.get(_i));
                    }
                }
            }

            @Override
            public void c(final SupportSQLiteDatabase db) {
                if (ContactRoomDatabase_Impl.this.g != null) {
                    int _size = ContactRoomDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        Objects.requireNonNull(ContactRoomDatabase_Impl.this.g.get(_i));
                    }
                }
            }

            @Override
            public void d(final SupportSQLiteDatabase db) {
                // The open database is stored before l(db) and the callbacks run, so they see it
                // as already assigned.
                ContactRoomDatabase_Impl.this.a = db;
                ContactRoomDatabase_Impl.this.l(db);
                if (ContactRoomDatabase_Impl.this.g != null) {
                    int _size = ContactRoomDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ContactRoomDatabase_Impl.this.g.get(_i).a(db);
                    }
                }
            }

            @Override
            public void e(final SupportSQLiteDatabase db) {
            }

            @Override
            public void f(final SupportSQLiteDatabase db) {
                DBUtil.a(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult g(final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(4);
                // The 1 after `true` marks `index` as the first primary-key column; 0 marks the
                // others as outside the key.
                _columnsContacts.put("index", new TableInfo.Column("index", "INTEGER", true, 1, null, 1));
                _columnsContacts.put("Id", new TableInfo.Column("Id", "TEXT", true, 0, null, 1));
                _columnsContacts.put("Name", new TableInfo.Column("Name", "TEXT", true, 0, null, 1));
                _columnsContacts.put("PhoneNumber", new TableInfo.Column("PhoneNumber", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
                final TableInfo _existingContacts = TableInfo.a(db, "contacts");
                if (!_infoContacts.equals(_existingContacts)) {
                    // The message lists both layouts so a mismatch can be diagnosed from the log.
                    return new RoomOpenHelper.ValidationResult(false, "contacts(com.quabevik.aqua.launcher.widget.data.Contact).\n"
                            + " Expected:\n" + _infoContacts + "\n"
                            + " Found:\n" + _existingContacts);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f1dbf0710fb94b4b96750a610fd8895d", "5c44c7b66b56c8671b3aa2e7fe0d6a6b");
        final Context _context = config.b;
        final String _name = config.c;
        // A configuration without a context is rejected before any helper is built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, open, false);
        final SupportSQLiteOpenHelper _helper = config.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker d() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Only `contacts` is tracked for invalidation; there are no shadow tables or views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "contacts");
    }

    @Override
    public WidgetDataSource contactDao() {
        // Fast path without locking once the DAO exists.
        if (_contactDao != null) {
            return _contactDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so concurrent callers cannot create two DAOs.
                if(_contactDao == null) {
                    _contactDao = new ContactDaoImpl(this);
                }
                return _contactDao;
            }
        }
    }
}
