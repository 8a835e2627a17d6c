/*
 * Data access for the widget_config table, keyed by a uri string and storing a name and a type for
 * each widget. It shares the SQLiteDB connection, and its methods are synchronized on the
 * instance. Reads map rows to WidgetMetaData through mapRowWidgetData. generateNewLocalUri draws
 * random local uris until it finds one that has no row here.
 */
package com.quabevik.appwidget.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.widget2.WidgetMetaData;
import com.quabevik.appwidget.WidgetGlobal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WidgetMetaDataDB {

	public static final String TAG = "SQLiteImageDataDao";

	private static final String COLUMN_URI = "uri";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_NAME = "name";

	public static final String TABLE = "widget_config";
	/**
	 * name and type are not null, so a row missing either one is rejected, and the uri key allows
	 * one row per uri.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE + "("
			+ COLUMN_URI + " TEXT PRIMARY KEY, " + COLUMN_NAME
			+ " text not null, " + COLUMN_TYPE + " text not null ); ";
	public static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE;

	private SQLiteDatabase db = null;

	public WidgetMetaDataDB(Context context) {
		this.db = SQLiteDB.getInstance(context).getDataBase();
	}

	synchronized public int count() {
		int count = 0;
		String[] columns = { "count(*)" };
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
	 * A duplicate uri or a null name or type makes insert return -1; that result is discarded, so
	 * a failed add leaves the table as it was.
	 */
	synchronized public void add(WidgetMetaData data) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, data.uri);
		values.put(COLUMN_TYPE, data.type);
		values.put(COLUMN_NAME, data.name);
		
		db.insert(TABLE, null, values);
	}

	synchronized public void update(WidgetMetaData data) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, data.uri);
		values.put(COLUMN_TYPE, data.type);
		values.put(COLUMN_NAME, data.name);

		// The row is found by data.uri, so this method cannot change a row's uri; it writes the
		// same value back.
		String whereClause = COLUMN_URI + "=?";
		String[] whereArgs = { data.uri };

		db.update(TABLE, values, whereClause, whereArgs);
	}

	synchronized public boolean delete(String uri) {
		String whereClause = COLUMN_URI + "=?";
		String[] whereArgs = { uri };
		return db.delete(TABLE, whereClause, whereArgs) > 0;
	}

	synchronized public List<WidgetMetaData> findAll() {
		List<WidgetMetaData> datas = new ArrayList<WidgetMetaData>();

		String whereClause = null;
		String[] whereArgs = null;

		Cursor c = db.query(TABLE, null, whereClause, whereArgs, null, null,
				null);
		try {
			while (c.moveToNext())
				datas.add(mapRowWidgetData(c));
		} finally {
			c.close();
		}
		return datas;
	}

	synchronized public WidgetMetaData findByUri(String uri) {
		String whereClause = COLUMN_URI + "=?";
		String[] whereArgs = { uri };

		Cursor c = db.query(TABLE, null, whereClause, whereArgs, null, null,
				null);
		try {
			if (c.moveToNext())
				return mapRowWidgetData(c);
		} finally {
			c.close();
		}
		return null;
	}

	synchronized public List<WidgetMetaData> findByType(String type) {
		List<WidgetMetaData> datas = new ArrayList<WidgetMetaData>();

		// LIKE with wildcards on both sides matches any type that contains the argument, so
		// "clock" also matches "world_clock". SQLite's LIKE ignores ASCII case by default, and %
		// or _ inside type act as wildcards.
		String whereClause = COLUMN_TYPE + " like ?";
		String[] whereArgs = { "%" + type + "%" };

		Cursor c = db.query(TABLE, null, whereClause, whereArgs, null, null,
				null);
		try {
			while (c.moveToNext())
				datas.add(mapRowWidgetData(c));
		} finally {
			c.close();
		}
		return datas;
	}

	private WidgetMetaData mapRowWidgetData(Cursor c) {
		// The uri is given to the constructor; name and type are set afterwards.
		WidgetMetaData row = new WidgetMetaData(c.getString(c.getColumnIndex(COLUMN_URI)));
		row.name = c.getString(c.getColumnIndex(COLUMN_NAME));
		row.type = c.getString(c.getColumnIndex(COLUMN_TYPE));
		return row;
	}

	/**
	 * The returned uri is not stored; the caller has to add a row for it. A random value that is
	 * already taken only causes another draw.
	 */
	public static String generateNewLocalUri(Context context) {
		String localUri;
		WidgetMetaData localData;
		while (true) {
			localUri = WidgetUris.getLocalUriById(UUID.randomUUID()
					.toString());
			// Because this method is static, it uses the table object held by WidgetGlobal instead
			// of an instance of this class.
			localData = WidgetGlobal.getInstance(context).getWidgetMetaDataDB().findByUri(localUri);
			if (localData == null)
				break;
		}
		return localUri;
	}
}
