/*
 * Declares creating and publishing a database, and closing it.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite

interface SQLiteDatabasePublisher {
    fun createAndPublish()
    fun close()
}
