/*
 * Holds one Room database named "contacts" per process, with its DAO reached through contactDao().
 * getDatabase builds it on the first call and returns the cached instance after that.
 */
package com.quabevik.aqua.launcher.widget.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.widget.source.WidgetDataSource

abstract class ContactRoomDatabase : RoomDatabase() {

    abstract fun contactDao(): WidgetDataSource

    companion object {

        // Singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: ContactRoomDatabase? = null

        fun getDatabase(context: Context): ContactRoomDatabase {
            // The volatile read skips the lock once the database is built. The check repeated
            // inside the lock stops two threads that both saw null from building it twice.
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    ContactRoomDatabase::class.java,
                    "contacts"
                ).apply {
                    // If there is no migration path for a schema change, Room drops and recreates
                    // the tables and the stored rows are lost. Queries are also allowed on the
                    // main thread.
                    fallbackToDestructiveMigration()
                    allowMainThreadQueries()
                }.build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
