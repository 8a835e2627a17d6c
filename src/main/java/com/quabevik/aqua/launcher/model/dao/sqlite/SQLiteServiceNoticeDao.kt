/*
 * Stores service notices in one SQLite table and records removal by setting a status column
 * instead of deleting the row. addNotice writes rows as ACTIVATE and removeNotice flips a row to
 * REMOVED. getNotices and isNoticeRemoved filter by status, while getNewestNotice ignores it.
 * clearAllActivateNotice drops only active rows, so removal markers outlive it, while clear drops
 * everything. The handle is opened at construction and can be swapped through refresh, and each
 * method uses whichever handle is current.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteReadOnlyDatabaseException

import com.quabevik.aqua.launcher.model.dao.ServiceNoticeDao

import logging.ErrorLogger

import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNotice

class SQLiteServiceNoticeDao(var context: Context) : ServiceNoticeDao, SQLiteDatabaseRefreshListener {
    companion object {
        const val TABLE = "service_notice_data"
        const val COLUMN_NOTICE_ID = "notice_id"
        const val COLUMN_NOTICE_TIME = "notice_time"
        const val COLUMN_NOTICE_TYPE = "notice_type"
        const val COLUMN_NOTICE_TITLE = "notice_title"
        const val COLUMN_NOTICE_URL = "notice_url"
        const val COLUMN_NOTICE_STATUS = "notice_status"
        /**
         * These indexes must follow the order of queryColumns, because mapRow reads the cursor by
         * position. Reordering one without the other mixes up the fields.
         */
        const val COLUMN_NOTICE_ID_INDEX = 0
        const val COLUMN_NOTICE_TIME_INDEX = 1
        const val COLUMN_NOTICE_TYPE_INDEX = 2
        const val COLUMN_NOTICE_TITLE_INDEX = 3
        const val COLUMN_NOTICE_URL_INDEX = 4
        const val COLUMN_NOTICE_STATUS_INDEX = 5
        /**
         * A removed notice keeps its row with status 0, which is what isNoticeRemoved counts.
         */
        const val COLUMN_NOTICE_STATUS_VALUE_REMOVED = 0
        const val COLUMN_NOTICE_STATUS_VALUE_ACTIVATE = 1

        const val SQL_CREATE_TABLE = """
            CREATE TABLE IF NOT EXISTS $TABLE (
                $COLUMN_NOTICE_ID TEXT PRIMARY KEY,
                $COLUMN_NOTICE_TIME TEXT,
                $COLUMN_NOTICE_TYPE TEXT,
                $COLUMN_NOTICE_TITLE TEXT,
                $COLUMN_NOTICE_URL TEXT,
                $COLUMN_NOTICE_STATUS INTEGER DEFAULT 0
            )
        """
    }

    /**
     * Assigned in the init block at the end of the class and replaced by refresh.
     */
    private var db: SQLiteDatabase
    private val queryColumns: Array<String> = arrayOf(
        COLUMN_NOTICE_ID,
        COLUMN_NOTICE_TIME,
        COLUMN_NOTICE_TYPE,
        COLUMN_NOTICE_TITLE,
        COLUMN_NOTICE_URL,
        COLUMN_NOTICE_STATUS
    )

    private fun createDatabase(context: Context): SQLiteDatabase {
        val manager = SQLiteTransactionManager.getInstance(context)
        return manager.createDatabase(context)
    }

    private fun createNoticeContentValues(notice: ServiceNotice): ContentValues {
        return ContentValues().apply {
            put(COLUMN_NOTICE_ID, notice.id)
            // Every inserted row starts ACTIVATE, whatever notice.isRemoved holds.
            put(COLUMN_NOTICE_STATUS, COLUMN_NOTICE_STATUS_VALUE_ACTIVATE)
            put(COLUMN_NOTICE_TIME, notice.updateTime)
            put(COLUMN_NOTICE_TITLE, notice.title)
            put(COLUMN_NOTICE_TYPE, notice.type)
            put(COLUMN_NOTICE_URL, notice.detailUrl)
        }
    }

    /**
     * Service Notice 데이터 insert
     *
     * @param notice
     *
     * @return 추가 성공한 경우 true, 추가 실패한 경우 false
     */
    override fun addNotice(notice: ServiceNotice): Boolean {
        val values = createNoticeContentValues(notice)
        // insert returns the new row id, or -1 on failure. A second notice with an existing
        // notice_id breaks the primary key and gives false, so a row already marked removed keeps
        // its REMOVED status.
        return db.insert(TABLE, null, values) > 0
    }

    /**
     * Service Notice 데이터 전체 삭제
     */
    override fun clear() {
        db.delete(TABLE, null, null)
    }

    /**
     * 상태가 ACTIVATE 인 Notice 모두 삭제
     */
    override fun clearAllActivateNotice() {
        // Only the read-only failure is caught; any other exception from delete reaches the
        // caller, and clear has no such guard.
        try {
            db.delete(
                TABLE,
                "$COLUMN_NOTICE_STATUS = ?",
                arrayOf("$COLUMN_NOTICE_STATUS_VALUE_ACTIVATE")
            )
        } catch (e: SQLiteReadOnlyDatabaseException) {
            // DB가 읽기 전용으로 열린 경우 오류만 기록한다.
            ErrorLogger.log(e)
        }
    }

    /**
     * 가장 최신의 Notice 데이터 조회
     *
     * @return 가장 최신의 Notice 데이터
     */
    override fun getNewestNotice(): ServiceNotice? {
        // No status filter is applied here, so a notice marked removed can still be returned as
        // the newest. notice_time is TEXT, so the descending order compares strings.
        db.query(
            TABLE,
            queryColumns,
            null,
            null,
            null,
            null,
            "$COLUMN_NOTICE_TIME DESC"
        ).use {
            // Only the first row of the descending order is read; an empty table gives null.
            return if (it.moveToNext()) {
                mapRow(it)
            } else {
                null
            }
        }
    }

    /**
     * 상태값이 ACTIVATE 인 Notice 데이터 리스트를 업데이트 시간 내림차순 순으로 조회 (현재 최대 10건)
     *
     * @return 상태값이 ACTIVATE 인 Notice 데이터 리스트
     */
    override fun getNotices(): List<ServiceNotice> {
        val result: MutableList<ServiceNotice> = ArrayList()
        db.query(
            TABLE,
            queryColumns,
            "$COLUMN_NOTICE_STATUS = ?",
            arrayOf("$COLUMN_NOTICE_STATUS_VALUE_ACTIVATE"),
            null,
            null,
            "$COLUMN_NOTICE_TIME DESC",
            "10"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                result.add(mapRow(cursor))
            }
        }
        return result
    }

    /**
     * 삭제한 Notice 데이터 존재 여부 조회
     *
     * @param id 서버에서 내려온 notice id
     *
     * @return 존재한 경우 true, 존재하지 않은 경우 false
     */
    override fun isNoticeRemoved(id: String): Boolean {
        // Counts matching rows instead of fetching them. An id never stored, or stored but still
        // active, counts zero and gives false.
        val columns: Array<String> = arrayOf("count(*)")
        db.query(
            TABLE,
            columns,
            "$COLUMN_NOTICE_ID =? AND $COLUMN_NOTICE_STATUS =?",
            arrayOf(
                id,
                "$COLUMN_NOTICE_STATUS_VALUE_REMOVED"
            ),
            null,
            null,
            null
        ).use {
            if (it.moveToNext()) {
                return it.getInt(0) > 0
            } else {
                return false
            }
        }
    }

    /**
     * The cursor must carry the columns in queryColumns order. A status of 0 maps to isRemoved
     * true.
     */
    override fun mapRow(cursor: Cursor): ServiceNotice {
        return ServiceNotice(
            detailUrl = cursor.getString(COLUMN_NOTICE_URL_INDEX),
            id = cursor.getString(COLUMN_NOTICE_ID_INDEX),
            updateTime = cursor.getString(COLUMN_NOTICE_TIME_INDEX),
            title = cursor.getString(COLUMN_NOTICE_TITLE_INDEX),
            type = cursor.getString(COLUMN_NOTICE_TYPE_INDEX),
            isRemoved = cursor.getInt(COLUMN_NOTICE_STATUS_INDEX) == COLUMN_NOTICE_STATUS_VALUE_REMOVED,
        )
    }

    /**
     * Replaces the handle used by all later queries and updates; the previous handle is not closed
     * here.
     */
    override fun refresh(database: SQLiteDatabase) {
        this.db = database
    }

    /**
     * Service Notice 데이터 삭제
     *
     * @param id 서버에서 내려온 notice id
     */
    override fun removeNotice(id: String) {
        // Only the status column changes, so title, URL and time survive. An unknown id matches no
        // row and changes nothing.
        ContentValues().apply {
            put(COLUMN_NOTICE_STATUS, COLUMN_NOTICE_STATUS_VALUE_REMOVED)
        }.also {
            db.update(
                TABLE,
                it,
                "$COLUMN_NOTICE_ID =?",
                arrayOf(id)
            )
        }
    }

    /**
     * Runs after queryColumns is set, since property initializers and init blocks run in
     * declaration order. The handle comes from the transaction manager's createDatabase.
     */
    init {
        db = createDatabase(context)
    }
}
