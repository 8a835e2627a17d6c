/*
 * Owns the single SQLite database for app widgets, file buzzhome_appwidget.db at schema version 3.
 * Construction opens it writable, which creates or upgrades the schema right away. The shared
 * instance lives in the companion object and is set by WidgetBindInfoDao and WidgetConfigDao,
 * which read database from it.
 */
package app.widget2

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class WidgetDatabase(context: Context) {
    val database: SQLiteDatabase

    init {
        // writableDatabase runs onCreate or onUpgrade as needed before returning, so any schema
        // work happens inside this constructor.
        database = WidgetDbHelper(context).writableDatabase
    }

    private inner class WidgetDbHelper(context: Context) : SQLiteOpenHelper(context, "buzzhome_appwidget.db", null, 3) {

        override fun onCreate(db: SQLiteDatabase) {
            // A fresh install builds all three tables at the version 3 schema.
            db.execSQL("CREATE TABLE widget_config(uri TEXT PRIMARY KEY, name TEXT NOT NULL, type TEXT NOT NULL, create_time INTEGER NOT NULL, update_time INTEGER NOT NULL );")
            db.execSQL("CREATE TABLE remote_uri(uri TEXT PRIMARY KEY, remote_uri TEXT NOT NULL, update_time INTEGER NOT NULL);")
            db.execSQL("CREATE TABLE widget_bind_info(appwidget_id INTEGER PRIMARY KEY, uri TEXT NOT NULL );")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Each branch holds the full path to version 3 for its start: from 1 the two time
            // columns and remote_uri are added, from 2 only remote_uri.
            when (oldVersion) {
                1 -> {
                    // NOT NULL columns added to an existing table need a DEFAULT, so old rows get
                    // 0 for both times.
                    db.execSQL("ALTER TABLE widget_config ADD COLUMN create_time INTEGER NOT NULL DEFAULT 0;")
                    db.execSQL("ALTER TABLE widget_config ADD COLUMN update_time INTEGER NOT NULL DEFAULT 0;")
                    db.execSQL("CREATE TABLE remote_uri(uri TEXT PRIMARY KEY, remote_uri TEXT NOT NULL, update_time INTEGER NOT NULL);")
                }
                2 -> db.execSQL("CREATE TABLE remote_uri(uri TEXT PRIMARY KEY, remote_uri TEXT NOT NULL, update_time INTEGER NOT NULL);")
            }
        }
    }

    companion object {
        /**
         * Set once by the DAO constructors under a lock on WidgetDatabase; it holds a Context
         * through the open helper, which the lint suppression covers.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: WidgetDatabase? = null
    }
}
