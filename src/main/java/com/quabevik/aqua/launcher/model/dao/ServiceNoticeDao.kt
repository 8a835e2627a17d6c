/*
 * Declares storage operations for service notices: adding, listing, marking removed, checking
 * removal, clearing, and mapping a cursor row.
 */
package com.quabevik.aqua.launcher.model.dao

import android.database.Cursor

import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNotice

interface ServiceNoticeDao {

    fun addNotice(notice: ServiceNotice): Boolean
    fun clear()
    fun clearAllActivateNotice()
    fun getNewestNotice(): ServiceNotice?
    fun getNotices(): List<ServiceNotice>
    fun isNoticeRemoved(id: String): Boolean
    fun mapRow(cursor: Cursor): ServiceNotice
    fun removeNotice(id: String)
}
