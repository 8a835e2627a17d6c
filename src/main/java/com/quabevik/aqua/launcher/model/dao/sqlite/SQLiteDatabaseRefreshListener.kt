/*
 * Callback that hands over the database handle to use from now on.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite

import android.database.sqlite.SQLiteDatabase

interface SQLiteDatabaseRefreshListener {
    fun refresh(db: SQLiteDatabase)
}
