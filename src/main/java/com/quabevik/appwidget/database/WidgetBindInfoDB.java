/*
 * Data access for the widget_bind_info table, which maps each app widget id, the primary key, to a
 * uri string. Every instance uses the single shared connection from SQLiteDB. Methods are
 * synchronized on the instance, so separate instances do not exclude each other. Read methods turn
 * rows into WidgetBindInfo through mapRow and close their cursor in finally.
 */
package com.quabevik.appwidget.database;

import app.widget2.WidgetBindInfo;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class WidgetBindInfoDB {

	public static final String TAG = "WidgetBindInfoDB";

	private static final String COLUMN_APPWIDGET_ID = "appwidget_id";
	private static final String COLUMN_URI = "uri";

	public static final String TABLE = "widget_bind_info";
	/**
	 * The integer primary key allows one row per widget id, while the same uri may be bound to
	 * many ids.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE + "("
			+ COLUMN_APPWIDGET_ID + " integer primary key," + COLUMN_URI
			+ " text not null );";
	public static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE;

	private SQLiteDatabase db = null;

	public WidgetBindInfoDB(Context context) {
		this.db = SQLiteDB.getInstance(context).getDataBase();
	}

	synchronized public int count() {
		int count = 0;
		String[] columns = { "count(*)" };
		// A count(*) query returns a single row, so one moveToNext is enough.
		Cursor c = db.query(TABLE, columns, null, null, null, null, null);
		try {
			if (c.moveToNext())
				count = c.getInt(0);
		} finally {
			c.close();
		}
		return count;
	}

	synchronized public void clear() {
		db.delete(TABLE, null, null);
	}

	/**
	 * SQLiteDatabase.insert returns -1 instead of throwing on a constraint conflict, and that
	 * result is discarded here, so adding an id that already exists leaves the old row as it was.
	 */
	synchronized public void add(WidgetBindInfo data) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, data.uri);
		values.put(COLUMN_APPWIDGET_ID, data.appWidgetId);
		db.insert(TABLE, null, values);
	}

	/**
	 * Matches on the widget id; if no row has that id, nothing changes and no row is added.
	 */
	synchronized public void update(WidgetBindInfo data) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, data.uri);
		values.put(COLUMN_APPWIDGET_ID, data.appWidgetId);

		String whereClause = COLUMN_APPWIDGET_ID + "=?";
		String[] whereArgs = { String.valueOf(data.appWidgetId) };

		db.update(TABLE, values, whereClause, whereArgs);
	}

	/**
	 * Returns true when at least one row was removed.
	 */
	synchronized public boolean deleteByAppWidgetId(int appWidgetId) {
		String whereClause = COLUMN_APPWIDGET_ID + "=?";
		String[] whereArgs = { String.valueOf(appWidgetId) };
		return db.delete(TABLE, whereClause, whereArgs) > 0;
	}

	/**
	 * Removes every row bound to the uri, which may be several widget ids.
	 */
	synchronized public boolean delete(String uri) {
		String whereClause = COLUMN_URI + "=?";
		String[] whereArgs = { uri };
		return db.delete(TABLE, whereClause, whereArgs) > 0;
	}

	synchronized public List<WidgetBindInfo> findAll() {
		List<WidgetBindInfo> datas = new ArrayList<WidgetBindInfo>();

		String whereClause = null;
		String[] whereArgs = null;

		Cursor c = db.query(TABLE, null, whereClause, whereArgs, null, null,
				null);
		try {
			while (c.moveToNext())
				datas.add(mapRow(c));
		} finally {
			c.close();
		}
		return datas;
	}

	synchronized public WidgetBindInfo findByAppWidgetId(int appWidgetId) {
		String whereClause = COLUMN_APPWIDGET_ID + "=?";
		String[] whereArgs = { String.valueOf(appWidgetId) };

		Cursor c = db.query(TABLE, null, whereClause, whereArgs, null, null,
				null);
		try {
			// The primary key allows at most one match; returning from inside try still runs
			// finally, so the cursor is closed.
			if (c.moveToNext())
				return mapRow(c);
		} finally {
			c.close();
		}
		return null;
	}

	synchronized public List<WidgetBindInfo> findByUri(String uri) {
		List<WidgetBindInfo> datas = new ArrayList<WidgetBindInfo>();

		String whereClause = COLUMN_URI + "=?";
		String[] whereArgs = { uri };

		Cursor c = db.query(TABLE, null, whereClause, whereArgs, null, null,
				null);
		try {
			while (c.moveToNext())
				datas.add(mapRow(c));
		} finally {
			c.close();
		}
		return datas;
	}

	private WidgetBindInfo mapRow(Cursor c) {
		WidgetBindInfo row = new WidgetBindInfo();
		row.appWidgetId = c.getInt(c.getColumnIndex(COLUMN_APPWIDGET_ID));
		row.uri = c.getString(c.getColumnIndex(COLUMN_URI));
		return row;
	}
}
