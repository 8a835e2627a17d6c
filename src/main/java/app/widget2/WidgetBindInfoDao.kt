/*
 * Looks up widget bindings in the shared WidgetDatabase and builds that database on the first
 * construction of either DAO. findByAppWidgetId queries widget_bind_info by its primary key and
 * maps the first row through readBindInfo.
 */
package app.widget2

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class WidgetBindInfoDao(context: Context) {
    @JvmField
    val database: SQLiteDatabase?

    init {
        // Checked again inside the lock, so two threads reaching here together still build only
        // one WidgetDatabase.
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
    fun findByAppWidgetId(appWidgetId: Int): WidgetBindInfo? {
        val selectionArgs = arrayOf(appWidgetId.toString())
        // The key is the primary key, so at most one row matches; none gives null, and use closes
        // the cursor on both paths.
        database?.query("widget_bind_info", null, "appwidget_id=?", selectionArgs, null, null, null)?.use {
            if (it.moveToNext()) {
                return readBindInfo(it)
            }
        }

        return null
    }

    /**
     * Reads the columns by name, so it works on any cursor over widget_bind_info and leaves the
     * cursor position unchanged.
     */
    fun readBindInfo(cursor: Cursor): WidgetBindInfo {
        return WidgetBindInfo().apply {
            appWidgetId = cursor.getInt(cursor.getColumnIndex("appwidget_id"))
            uri = cursor.getString(cursor.getColumnIndex("uri"))
        }
    }
}
