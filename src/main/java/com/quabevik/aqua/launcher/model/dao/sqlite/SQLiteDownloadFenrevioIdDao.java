/*
 * Keeps one row per downloaded fenrevio id with its download time, a flag for a new event that may
 * be sent, a flag for whether it was sent, and a last check time. add writes or rewrites a row and
 * then trims the table. findCanSendFenrevioData lists rows with can_send 1 and is_sended 0.
 * updateSendIds then sets is_sended to 1, after which those rows drop out of that list. Every
 * query and write goes through the single db field.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioDownloadData;
import com.quabevik.aqua.launcher.model.FenrevioData;
import com.quabevik.aqua.launcher.model.dao.DownloadFenrevioIdDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores downloaded fenrevio ids with their download time and send flags. deleteOverRecords keeps
 * it to about 1000 rows. refresh can swap the database handle.
 */
public class SQLiteDownloadFenrevioIdDao implements DownloadFenrevioIdDao, SQLiteDatabaseRefreshListener {

	public static final String TABLE = "download_fenrevio_id";

	public static final String COLUMN_FENREVIO_ID = "fenrevio_id";
	public static final String COLUMN_FENREVIO_DOWNLOAD_TIME = "fenrevio_download_time";
	public static final String COLUMN_IS_SENDED_FENREVIO = "is_sended_fenrevio";
	public static final String COLUMN_CAN_SEND_FENREVIO = "can_send_fenrevio";
	public static final String COLUMN_LAST_EVENT_SEND_TIME = "last_send_time";

    /**
     * fenrevio_id is the primary key, so each id has one row. add depends on this when it chooses
     * between insert and update.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE + " (" +
            COLUMN_FENREVIO_ID + " TEXT PRIMARY KEY, " +
    		COLUMN_FENREVIO_DOWNLOAD_TIME + " TEXT, " +
            COLUMN_IS_SENDED_FENREVIO + " INTEGER, " +
            COLUMN_CAN_SEND_FENREVIO + " INTEGER, " +
            COLUMN_LAST_EVENT_SEND_TIME + " TEXT " +
            ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE;
    public static final boolean DEBUG = false;
    public static final String TAG = "SQLiteInstallShortcutDataDao";

	private static final String[] QUERY_COLUMNS = {
		COLUMN_FENREVIO_ID,
		COLUMN_FENREVIO_DOWNLOAD_TIME,
		COLUMN_IS_SENDED_FENREVIO,
		COLUMN_CAN_SEND_FENREVIO,
		COLUMN_LAST_EVENT_SEND_TIME
	};

	/**
	 * Positions in QUERY_COLUMNS; keep them in the same order as that array, since cursors built
	 * from it are read by index.
	 */
	private static final int QUERY_INDEX_COLUMN_FENREVIO_ID = 0;
	private static final int QUERY_INDEX_COLUMN_FENREVIO_DOWNLOAD_TIME = 1; // datetime millis
	private static final int QUERY_INDEX_COLUMN_IS_SENDED_FENREVIO = 2 ;
	private static final int QUERY_INDEX_COLUMN_CAN_SEND_FENREVIO = 3;
	private static final int QUERY_INDEX_COLUMN_LAST_SEND_TIME = 4;

	/**
	 * Handle used by every method; set once in the constructor and replaced by refresh.
	 */
	private SQLiteDatabase db;

	public SQLiteDownloadFenrevioIdDao (Context context) {
		// db is still null here, so getDatabase always goes to onCreateDatabase, which hands this
		// object to SQLiteTransactionManager.
		db = getDatabase(context);
	}

	/**
	 * FenrevioId를 추가한다. 예외는 나오지 않는다.
	 * @param fenrevioId
	 * @param hasNewEvent 새 이벤트가 있는 fenrevioId인지 여부.
	 */
	@Override
	public void add(Long fenrevioId, boolean hasNewEvent) {
		ContentValues values = new ContentValues();

		// Both branches write the same five values. Re-adding a known id moves its download time
		// to now, clears its sent flag and zeroes its last send time. It becomes the newest row
		// and, when hasNewEvent is true, appears again in findCanSendFenrevioData.
		if (isInsertion(fenrevioId)) {
			values.put(COLUMN_FENREVIO_ID, fenrevioId);
			values.put(COLUMN_FENREVIO_DOWNLOAD_TIME, System.currentTimeMillis());
			values.put(COLUMN_IS_SENDED_FENREVIO, 0); // event는 처리하지 않았다.
			values.put(COLUMN_CAN_SEND_FENREVIO, hasNewEvent ? 1 : 0);
			values.put(COLUMN_LAST_EVENT_SEND_TIME, 0L); // 체크한 날짜
			db.insert(TABLE, null, values);
		} else {
			values.put(COLUMN_FENREVIO_ID, fenrevioId);
			values.put(COLUMN_FENREVIO_DOWNLOAD_TIME, System.currentTimeMillis());
			values.put(COLUMN_IS_SENDED_FENREVIO, 0); // event는 처리하지 않았다.
			values.put(COLUMN_CAN_SEND_FENREVIO, hasNewEvent ? 1 : 0);
			values.put(COLUMN_LAST_EVENT_SEND_TIME, 0L); // 체크한 날짜
			db.update(TABLE, values, COLUMN_FENREVIO_ID + "=?",
						new String[] {String.valueOf(fenrevioId)});
		}

		// Trimming runs after every add, so no separate cleanup call is needed to hold the cap.
		deleteOverRecords();
		dumpDB();
	}

	/**
	 * 테이블에 저장된 데이터를 모두 삭제한다.
	 */
	@Override
	public synchronized void clear() {
		db.delete(TABLE, null, null);
		dumpDB();
	}

	/**
	 * 테이블의 레코드 개수를 돌려준다.
	 */
	@Override
	public synchronized int count() {
		// count(*) yields one row even on an empty table; the moveToNext guard only covers a
		// cursor with no row.
		Cursor cursor = db.query(TABLE, new String[] { "count(*)" }, null, null, null, null, null);
		try {
			if (!cursor.moveToNext())
				return 0;

			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * fenrevioId를 삭제한다.
	 * @param fenrevioId
	 */
	@Override
	public synchronized void delete(Long fenrevioId) {
		String whereClause = COLUMN_FENREVIO_ID + " = " + fenrevioId;
		db.delete(TABLE, whereClause, null);
		dumpDB();
	}

	/**
	 * 최대 레코드 건수(1000)를 넘어선 레코드들을 삭제한다.  
	 */
	@Override
	public synchronized void deleteOverRecords() {
		int count = count();
		String limit = String.valueOf(1000);
		// Example: with 1001 rows of distinct times, the query returns the newest 1000 and the
		// last of them is the 1000th newest. The delete then removes the one older row. Rows that
		// share the cutoff time are all kept, so the count can stay above 1000.
		if (count > 1000) {
			Cursor cursor = db.query(TABLE, QUERY_COLUMNS, null, null, null, null,
					COLUMN_FENREVIO_DOWNLOAD_TIME + " desc", limit);
			try {
				cursor.moveToLast(); // 최대레코드 건수에서 나머지 첫번째 데이터를 읽는다.
				String whereClause = COLUMN_FENREVIO_DOWNLOAD_TIME + " < " + cursor.getLong(QUERY_INDEX_COLUMN_FENREVIO_DOWNLOAD_TIME);
				db.delete(TABLE, whereClause, null);

			} finally {
				cursor.close();
			}
		}
		dumpDB();
	}

	/**
	 * 테이블의 모든 데이터를 돌려준다.
	 */
	@Override
	public synchronized List<Long> findAll() {
		// No order clause, so ids come back in whatever order SQLite returns them; an empty table
		// gives an empty list.
		Cursor cursor = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, null);

		List<Long> fenrevioIds = new ArrayList<Long>();

		try {
			while (cursor.moveToNext()) {
				fenrevioIds.add(cursor.getLong(QUERY_INDEX_COLUMN_FENREVIO_ID));
			}
		} finally {
			cursor.close();
		}
		dumpDB();
		return fenrevioIds;
	}

    /**
     * 테이블 데이터를 돌려준다.
     */
    @Override
    public synchronized List<FenrevioDownloadData> findAllDlFenrevioData(int maxRow) {
        List<FenrevioDownloadData> dataList = new ArrayList<FenrevioDownloadData>();

        String limit = String.valueOf(maxRow);
        // Newest download first, at most maxRow rows; only id and download time are copied into
        // each result, the send flags are not read.
        Cursor cursor = db.query(TABLE, QUERY_COLUMNS, null, null, null, null,
                COLUMN_FENREVIO_DOWNLOAD_TIME + " desc", limit);

        try {
            while (cursor.moveToNext()) {
                FenrevioDownloadData data = new FenrevioDownloadData();

                long id = cursor.getLong(QUERY_INDEX_COLUMN_FENREVIO_ID);
                data.setId(id);

                long downloadTime = cursor.getLong(QUERY_INDEX_COLUMN_FENREVIO_DOWNLOAD_TIME);
                data.setDownloadTime(downloadTime);
                dataList.add(data);
            }
        } finally {
            cursor.close();
        }
        dumpDB();
        return dataList;
    }

	/**
	 * 서버에 전송 가능한 fenrevioId와 다운로드 날짜를 읽어온다. (IsSended = 0, CanSend = 1)
	 */
	@Override
	public synchronized List<FenrevioDownloadData> findCanSendFenrevioData() {
		List<FenrevioDownloadData> dataList = new ArrayList<FenrevioDownloadData>();

		// Pending rows: a new event is present and it has not been sent yet. No order is applied.
		Cursor cursor = db.query(TABLE, QUERY_COLUMNS,
				COLUMN_CAN_SEND_FENREVIO + " = 1 AND " + COLUMN_IS_SENDED_FENREVIO + " = 0", null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				FenrevioDownloadData data = new FenrevioDownloadData();
				data.setId(cursor.getLong(QUERY_INDEX_COLUMN_FENREVIO_ID));
				data.setDownloadTime(cursor.getLong(QUERY_INDEX_COLUMN_FENREVIO_DOWNLOAD_TIME));

				dataList.add(data);
			}
		} finally {
			cursor.close();
		}

		return dataList;
	}

	/**
	 * 가장 최근의 fenrevioId 를 돌려준다.
	 */
	@Override
	public long findLatestFenrevioId() {
		// Returns -1 when the table is empty, so callers must treat -1 as no id.
		Cursor cursor = db.query(TABLE, new String[] { COLUMN_FENREVIO_ID }, null, null, null, null,
				COLUMN_FENREVIO_DOWNLOAD_TIME + " desc", "1");

		try {
			if (!cursor.moveToNext()) {
				return -1;
			}

			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 가장 최근의 fenrevioId, 다운로드 타임, 마지막 전송 타임을 FenrevioData 로 돌려준다.
	 */
	@Override
	public FenrevioData findLatestFenrevioData() {
		Cursor cursor = db.query(TABLE, new String[] { COLUMN_FENREVIO_ID, COLUMN_FENREVIO_DOWNLOAD_TIME,
        		COLUMN_LAST_EVENT_SEND_TIME }, null, null, null, null,
				COLUMN_FENREVIO_DOWNLOAD_TIME + " desc", "1");

		try {
			if (!cursor.moveToNext()) {
				return null;
			}

			// This projection differs from QUERY_COLUMNS, so columns are looked up by name rather
			// than by the QUERY_INDEX constants.
			return new FenrevioData(
					cursor.getLong(cursor.getColumnIndex(COLUMN_FENREVIO_ID)),
					cursor.getLong(cursor.getColumnIndex(COLUMN_FENREVIO_DOWNLOAD_TIME)),
					cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_EVENT_SEND_TIME)));
		} finally {
			cursor.close();
		}
	}

	@Override
	public void updateLastCheckTime(long fenrevioId, long lastCheckTime) {
		ContentValues values = new ContentValues();
		// Read back as the third value of findLatestFenrevioData; add resets it to 0. An id with
		// no row is left as is, since the update matches nothing.
		values.put(COLUMN_LAST_EVENT_SEND_TIME, lastCheckTime);
		db.update(TABLE, values, COLUMN_FENREVIO_ID + "=?",
				new String[] {String.valueOf(fenrevioId)});
	}

	/**
	 * 전송 후에 SendIds를 업테이트한다. 예외는 나오지 않는다.
	 */
	@Override
	public synchronized void updateSendIds() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_SENDED_FENREVIO, 1);
		// Every row with can_send = 1 is marked sent, not only the rows last returned by
		// findCanSendFenrevioData.
		db.update(TABLE, values, COLUMN_CAN_SEND_FENREVIO + " = 1", null);
		dumpDB();
	}

	/**
	 * 저장된 데이터가 있는지 확인한다.
	 * 있으면 update 하도록 false 를 돌려준다.
	 * 없으면 insert 하도록 true 를 돌려준다.
	 * @param fenrevioId
	 */
	private synchronized boolean isInsertion(Long fenrevioId) {
		// Only the row count is used; true means no row has this id, so add must insert.
		Cursor cursor = db.query(TABLE, QUERY_COLUMNS, COLUMN_FENREVIO_ID + "=?",
				new String[] { String.valueOf(fenrevioId) }, null, null, null);

		try {
			return cursor.getCount() == 0;
		} finally {
			cursor.close();
		}
	}

	private void dumpDB() {
	}

	/**
	 * Returns the current handle if one is set; otherwise asks SQLiteTransactionManager for one.
	 */
	public SQLiteDatabase getDatabase(Context context) {
		if (db == null)
			return onCreateDatabase(context);
		return db;
	}

	public SQLiteDatabase onCreateDatabase(Context context) {
		// Passes this object, which implements SQLiteDatabaseRefreshListener, with the request.
		return SQLiteTransactionManager.getInstance(context).getDatabase(this);
	}

	@Override
	public void refresh(SQLiteDatabase db) {
		// Every later query and write uses the new handle.
		this.db = db;
	}
}
