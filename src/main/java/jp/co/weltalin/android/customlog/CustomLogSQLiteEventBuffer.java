/*
 * Keeps logging events in an SQLite table until they are sent. The constructor clamps the
 * capacity, opens the database through DatabaseHelper, compiles the insert and count statements,
 * and starts an EventQueueThread with this buffer. The write path is persist, which adds one row,
 * and trimToCapacity, which drops the oldest rows above maxEvents. The send path is
 * prepareToFlush, which turns up to 40 rows into JSON and collects their IDs, and then
 * deleteEvents, which removes those IDs. Every database access is gated by isActive. A failure in
 * any of these calls clear() and manager.initQueue(), which leaves the buffer closed for good.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.banner.MiscUtils;

public class CustomLogSQLiteEventBuffer extends EventBuffer {
    /**
     * Opens the "CustomLogger" database at schema version 1. It builds the tables from SCHEMA_SQL
     * when the database file is first created, and it keeps the context so onCreate can reach
     * SharedPreferences.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public Context context;

        public DatabaseHelper(Context context) {
            super(context, "CustomLogger", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (int count = 0; count < SCHEMA_SQL.length; count++) {
                db.execSQL(SCHEMA_SQL[count]);
            }
            // The "makedb" preference lives outside the database file. If the database is deleted
            // and re-created after the flag was stored as "1", the config is not paused again.
            final SharedPreferences prefs = context.getSharedPreferences("yssens_preferences",
                    Context.MODE_PRIVATE);
            final String existMetaFlag = prefs.getString("makedb", "");

            if (!existMetaFlag.equals("1")) {
                final CustomLogConfig config = CustomLogConfig.getInstance();
                config.paused = true;
                MiscUtils.putStringPref(prefs, "makedb", "1");
            }
        }

        /**
         * Removes only the RowCount table and the two triggers. EventLog and its rows are left as
         * they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            db.execSQL("DROP TABLE IF EXISTS RowCount;");
            db.execSQL("DROP TRIGGER IF EXISTS test_trigger_update;");
            db.execSQL("DROP TRIGGER IF EXISTS test_trigger_del;");
        }
    }

    /**
     * Runs in order in onCreate: it drops the three old objects, then creates EventLog and the
     * timestamp index that trimToCapacity sorts on. The column order (ID = 0 through RESERVED =
     * 10) matches the cursor indexes in prepareToFlush, and the insert's bind positions are
     * shifted down by one because ID is passed as NULL.
     */
    public static final String[] SCHEMA_SQL = new String[] {
        "DROP TABLE IF EXISTS RowCount;",
        "DROP TRIGGER IF EXISTS test_trigger_update;",
        "DROP TRIGGER IF EXISTS test_trigger_del;",
        "CREATE TABLE IF NOT EXISTS EventLog (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                     + "TIMESTAMP INTEGER, TIMESTAMP_MS INTEGER, ETYPE INTEGER, HIERARCHYID INTEGER,"
                     + " ASID TEXT,PAGEPARAMS TEXT, LINKDATA TEXT, CLICKINFO TEXT, LOGLEVEL INTEGER,"
                     + " RESERVED TEXT);",
        "CREATE INDEX IF NOT EXISTS eventlog_ts_idx ON EventLog (timestamp ASC);"
    };
    public SQLiteDatabase database = null;
    /**
     * Upper bound on stored rows, used by trimToCapacity and isFull. The constructor clamps it to
     * the range 5–256.
     */
    public int maxEvents = 256;
    public SQLiteStatement insertStatement = null;
    public SQLiteStatement countStatement = null;

    public CustomLogSQLiteEventBuffer(int maxEvents) {

        try {
            this.maxEvents = maxEvents;
            // Example: new CustomLogSQLiteEventBuffer(3) stores 5, and 1000 stores 256.
            if (maxEvents < 5)
                this.maxEvents = 5;
            else if (maxEvents > 256)
                this.maxEvents = 256;
            // Locks on this, like persist and getRowCount, so those calls never see the database
            // open while the compiled statements are still null.
            synchronized (this) {
                final DatabaseHelper dbHelper = new DatabaseHelper(CustomLogConfig.getInstance().context);
                database = dbHelper.getWritableDatabase();
                // Bind positions are 1 TIMESTAMP, 2 TIMESTAMP_MS, 3 ETYPE, 4 HIERARCHYID, 5 ASID,
                // 6 PAGEPARAMS, 7 LINKDATA, 8 CLICKINFO, 9 LOGLEVEL and 10 RESERVED. Position 9 is
                // never bound by persist.
                insertStatement = database
                        .compileStatement("INSERT INTO EventLog (ID, TIMESTAMP, TIMESTAMP_MS, ETYPE, HIERARCHYID,"
                                + "ASID, PAGEPARAMS, LINKDATA, CLICKINFO, LOGLEVEL, RESERVED) VALUES (NULL, ?, ?, ?, "
                                + "?, ?, ?, ?, ?, ?, ?)");
                countStatement = database.compileStatement("SELECT COUNT(id) FROM EventLog");
            }
            // Set only after the database and statements exist. If any step above throws, database
            // stays null and running stays false, so isActive fails and every database method
            // returns without doing anything.
            running = true;
            new Thread(new EventQueueThread(this)).start();
        } catch (Exception e) {
            database = null;
            running = false;
            CustomLogUtils.reportException("CustomLogSQLiteEventBuffer.CustomLogSQLiteEventBuffer", e);
        }
    }

    /**
     * Shuts the buffer down. It stops the running flag, empties the in-memory queue so the DUMMY
     * event is its only element, and closes the database. After this, isActive returns false for
     * good, because nothing here reopens it.
     */
    @Override
    public void clear() {
        try {
            running = false;
            if (null != queue) 
                    queue.clear();
            final CustomLogEvent end = new CustomLogEvent();
            end.populate(CustomLogEvent.EventType.DUMMY, 0L, null, null, null, null);
            if (null != queue)
                queue.offer(end);
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = null;
        } catch (final Exception e) {
            CustomLogUtils.reportException("CustomLogSQLiteEventBuffer.cleanup", e);
        }
    }

    /**
     * Deletes the rows with the given IDs from the EventLog table
     * 
     * @param deletableIdList
     *            IDs of the rows to delete
     */
    @Override
    public void deleteEvents(ArrayList<Integer> deletableIdList) {
        try {
            if (!isActive())
                return;

            // ID is an INTEGER PRIMARY KEY, so it is the rowid. Example: IDs [3, 4, 7] give "rowid
            // IN (3,4,7)", assuming joinValues separates them with the given ','.
            String deleteCriteria = "rowid IN (";
            deleteCriteria += CustomLogUtils.joinValues(deletableIdList, ',');
            deleteCriteria += ")";
            database.delete("EventLog", deleteCriteria, null);
        } catch (final Exception e) {
            // Any failure closes the buffer and has the manager rebuild its queue, so later calls
            // on this instance are no-ops.
            clear();
            manager.initQueue();
            CustomLogUtils.reportException("CustomLogSQLiteEventBuffer.delete", e);
        }
    }

    /**
     * Reads the oldest rows in insertion order. It appends each as event JSON to localArray and
     * its ID to deletableIdList, in the same order, so the caller can pass the list to
     * deleteEvents once the batch is handled.
     */
    @Override
    public void prepareToFlush(JSONArray localArray, ArrayList<Integer> deletableIdList, int threshold) {
        Cursor cursor = null;
        try {
            if (!isActive())
                return;
            final String logLinesSQL = "SELECT ID, TIMESTAMP, TIMESTAMP_MS, ETYPE, HIERARCHYID, ASID,"
                    + " PAGEPARAMS, LINKDATA, CLICKINFO, LOGLEVEL, RESERVED FROM EventLog ORDER BY ID ASC";
            cursor = database.rawQuery(logLinesSQL, null);
            if (cursor == null)
                return;
            int count;
            cursor.moveToFirst();
            // Caps one batch at 40 rows however many are stored. With 100 rows, three calls are
            // needed to drain the table.
            for (count = 0; !cursor.isAfterLast() && count < 40; count++) {
                final long rowid = cursor.getLong(0);
                final long timestamp = cursor.getLong(1);
                final int timestampMs = cursor.getInt(2);
                final long etype = cursor.getLong(3);
                final long hierarchyId = cursor.getLong(4);
                cursor.getLong(9); // the log level column is read but not used
                final String asid = cursor.getString(5);
                final String pgParams = cursor.getString(6);
                final String linkData = cursor.getString(7);
                final String clickInfo = cursor.getString(8);
                final String reserved = cursor.getString(10);
                // RESERVED is parsed only as a check. Bad JSON is reported and the row is still
                // sent.
                if (reserved != null) {
                    try {
                        new JSONObject(reserved);
                    } catch (final JSONException e) {
                        CustomLogUtils.reportException("CustomLogSQLiteEventBuffer.prepareToFlush(1st)", e);
                    }
                }
                // Out-of-range stored types fall back to EVENT. Example: an etype of -1, or one
                // equal to or above the number of enum constants, becomes
                // EventType.EVENT.ordinal().
                int typeNo = (int) etype;
                if (typeNo < 0 || typeNo > CustomLogEvent.EventType.values().length - 1)
                    typeNo = CustomLogEvent.EventType.EVENT.ordinal();

                final CustomLogPageData pgData = CustomLogPageData.fromJSON(pgParams);
                final EventRecordList links = EventRecordList.fromJson(linkData);
                final CustomLogDefault defaultData = new CustomLogDefault();
                // Copies each top-level key of the CLICKINFO JSON into defaultData. A parse or
                // copy error is only logged, so the event goes out with whatever keys were copied
                // before the error.
                try {
                    if (CustomLogUtils.isNotEmpty(clickInfo)) {
                        final JSONObject jsonObj = new JSONObject(clickInfo);
                        Iterator<?> keys = jsonObj.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            defaultData.put(key, jsonObj.get(key));

                        }
                    }
                } catch (Exception e) {
                    CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
                }
                final CustomLogEvent event = new CustomLogEvent();
                event.populate(CustomLogEvent.EventType.values()[typeNo], hierarchyId, asid, pgData, links,
                        defaultData);
                // The stored timestamps go back onto the event as strings and also into the page
                // data as "_ts" and "_ms". isValidKey accepts both as internal keys.
                event.tsSeconds = String.valueOf(timestamp);
                event.msPart = String.valueOf(timestampMs);
                pgData._put("_ts", event.tsSeconds);
                pgData._put("_ms", event.msPart);
                localArray.put(event.toJson());
                deletableIdList.add((int) rowid);
                cursor.moveToNext();
            }
            cursor.close();

            // A batch of zero rows means the table is empty, so the pending flag is cleared.
            // persist sets it again on the next insert.
            if (count == 0)
                hasPendingFlush = false;
        } catch (final Exception e) {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            clear();
            manager.initQueue();
            CustomLogUtils.reportException("CustomLogSQLiteEventBuffer.prepareToFlush(2nd)", e);
        }
    }

    /**
     * Inserts an event into the EventLog table
     * 
     * @param event
     *            The event to insert
     */
    @Override
    public void persist(final CustomLogEvent event) {
        // Locks on this, so an insert never interleaves with the constructor or getRowCount.
        // tsSeconds, msPart and hierarchyId must be numeric strings. Long.valueOf throws
        // NumberFormatException otherwise, and only SQLException is caught here.
        synchronized (this) {
            try {
                if (isActive() && insertStatement != null) {
                    insertStatement.bindLong(1, Long.valueOf(event.tsSeconds));
                    insertStatement.bindLong(2, Long.valueOf(event.msPart));
                    insertStatement.bindLong(3, (long) event.eventType.ordinal());
                    insertStatement.bindLong(4, Long.valueOf(event.hierarchyId));
                    if (event.pageSessionId != null)
                        insertStatement.bindString(5, event.pageSessionId);
                    else
                        insertStatement.bindNull(5);
                    // A null pageData, linkData or clickData is stored as an empty string, not
                    // NULL. prepareToFlush's isNotEmpty check then skips an empty click info.
                    String pageData = "";
                    if (event.pageData != null)
                        pageData = event.pageData.toJSON();
                    String linkdata = "";
                    if (event.linkData != null)
                        linkdata = event.linkData.toJsonArray().toString();
                    String clickInfo = "";
                    if (event.clickData != null)
                        clickInfo = event.clickData.toJSON();
                    insertStatement.bindString(6, pageData);
                    insertStatement.bindString(7, linkdata);
                    insertStatement.bindString(8, clickInfo);
                    // RESERVED always holds an empty JSON object, so the parse check in
                    // prepareToFlush passes for rows written here.
                    insertStatement.bindString(10, new JSONObject().toString());
                    insertStatement.executeInsert();
                    hasPendingFlush = true;
                    CustomLogUtils.logDebug("SQLite への INSERT 完了");
                }
            } catch (final SQLException e) {
                clear();
                manager.initQueue();
                CustomLogUtils.reportException("CustomLogSQLiteEventBuffer.appendToDB", e);
            }
        }
    }

    /**
     * Deletes the oldest rows so that at most maxEvents rows remain
     * 
     */
    @Override
    public void trimToCapacity() {
        try {
            if (!isActive()) {
                return;
            }
            // Example: 300 rows with maxEvents 256 gives trimCount 44, so the 44 rows with the
            // smallest TIMESTAMP are deleted. If getRowCount fails it returns 0, so nothing is
            // trimmed.
            int trimCount = getRowCount() - maxEvents;
            if (trimCount <= 0)
                return;
            // Sorts by TIMESTAMP, which is in whole seconds, not by ID. Rows from the same second
            // have no fixed order among themselves.
            String deleteCriteria = "rowid IN (SELECT rowid FROM EventLog ORDER BY timestamp ASC LIMIT " + trimCount
                    + ")";
            database.delete("EventLog", deleteCriteria, null);
        } catch (final Exception e) {
            clear();
            manager.initQueue();
            CustomLogUtils.reportException("CustomLogSQLiteEventBuffer.trim", e);
        }
    }

    /**
     * Returns the current record count of the EventLog table
     * 
     * @return count of total records in the EventLog table
     */
    public synchronized int getRowCount() {

        // Returns 0 when the buffer is closed or the statement was never compiled, which makes
        // isFull false and trimToCapacity a no-op.
        if (!isActive() || countStatement == null)
            return 0;

        long count;
        try {
            count = countStatement.simpleQueryForLong();
        } catch (final SQLiteException e) {
            CustomLogUtils.reportException("CustomLogSQLiteEventBuffer.getRowCount", e);
            return 0;
        }
        return (int) count;
    }

	/**
	 * Adds to the in-memory queue only, not to the database. If the queue is null, the event is
	 * dropped.
	 */
	@Override
	public void enqueue(CustomLogEvent event) {
		if (null != queue) 
			queue.offer(event);
	}

    /**
     * Every call made on a closed buffer writes one error log line, because each database method
     * checks this first.
     */
    @Override
	public boolean isActive() {
        
        if (database != null && database.isOpen())
            return true;
        
        CustomLogUtils.logError("SQLite not open but attempt to access made.");
        return false;
	}

	/**
	 * Compares against the clamped maxEvents. A closed buffer is never reported as full.
	 */
	@Override
	public boolean isFull() {
		return getRowCount() >= maxEvents;
	}

	@Override
	public void resetManagerQueue() {
		manager.initQueue();
	}
}
