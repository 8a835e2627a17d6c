/*
 * Reads and deletes widget configuration rows in the shared WidgetDatabase, creating it on first
 * use. Every public method is synchronized on the DAO instance and returns false, an empty list or
 * null when no database is held. getAll and findByUri turn widget_config rows into WidgetMetaData;
 * deleteByUri removes a uri from both widget_config and remote_uri.
 */
package app.widget2

import android.content.Context
import android.database.sqlite.SQLiteDatabase

class WidgetConfigDao(context: Context) {
    @JvmField
    val database: SQLiteDatabase?

    init {
        if (WidgetDatabase.instance == null) {
            synchronized(WidgetDatabase::class.java) {
                if (WidgetDatabase.instance == null) {
                    WidgetDatabase.instance = WidgetDatabase(context)
                }
            }
        }

        database = WidgetDatabase.instance!!.database
    }

    @Synchronized
    fun deleteByUri(uri: String): Boolean {
        database ?: return false
        val selectionArgs = arrayOf(uri)
        // The && short-circuits: remote_uri is touched only when a widget_config row was deleted,
        // and the result is true only when both tables lost a row. A uri with a config row but no
        // remote_uri row is deleted yet returns false.
        return database.delete("widget_config", "uri=?", selectionArgs) > 0 && database.delete("remote_uri", "uri=?", selectionArgs) > 0
    }

    @Synchronized
    fun getAll(): List<WidgetMetaData> {
        // Newest first by create_time; an empty table gives an empty list.
        database?.query("widget_config", null, null, null, null, null, "create_time DESC")?.use {
            if (!it.moveToFirst()) {
                return emptyList()
            }

            // Column indexes are looked up once and reused for every row.
            val uriIndex = it.getColumnIndex("uri")
            val nameIndex = it.getColumnIndex("name")
            val typeIndex = it.getColumnIndex("type")

            val list = mutableListOf<WidgetMetaData>()
            do {
                // updateTime is not read here, so each entry from getAll keeps updateTime 0.
                list.add(WidgetMetaData(it.getString(uriIndex)).apply {
                    name = it.getString(nameIndex)
                    type = it.getString(typeIndex)
                })
            } while (it.moveToNext())

            return list
        }

        return emptyList()
    }

    @Synchronized
    fun findByUri(uri: String?): WidgetMetaData? {
        // A null uri returns null without querying.
        if (uri == null) {
            return null
        }

        val selectionArgs = arrayOf(uri)
        database?.query("widget_config", null, "uri=?", selectionArgs, null, null, null)?.use {
            if (!it.moveToFirst()) {
                return null
            }

            return WidgetMetaData(it.getString(it.getColumnIndex("uri"))).apply {
                name = it.getString(it.getColumnIndex("name"))
                type = it.getString(it.getColumnIndex("type"))
                // Unlike getAll, this fills updateTime from the update_time column.
                updateTime = it.getLong(it.getColumnIndex("update_time"))
            }
        }

        return null
    }
}
