/*
 * Process-wide holder for the one SQLite database shared by the widget table classes. getInstance
 * builds it lazily with double-checked locking on a volatile field, and the constructor opens a
 * writable connection at once. OpenHelper creates both tables when the database file is first
 * created.
 */
package com.quabevik.appwidget.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quabevik.appwidget.WidgetUtil;

public class SQLiteDB {
	private static final String TAG = "SQLiteDB";
	private static final boolean DEBUG = WidgetUtil.DEBUG;

	private static final int DATABASE_VERSION_INIT = 1;
	/**
	 * Passed to SQLiteOpenHelper as the schema version; raising it makes the helper call onUpgrade
	 * on databases that already exist.
	 */
	private static final int CURRENT_DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "buzzhome_appwidget.db";
	public static final String TABLE_NAME_WIDGET_CONFIG = "widget_config";
	public static final String TABLE_NAME_WIDGET_BIND_INFO = "widget_bind_info";

	private OpenHelper openHelper = null;
	private SQLiteDatabase db = null;

	private Context context;

	private static volatile SQLiteDB instance = null;

	/**
	 * The context from the first call is the one kept; contexts passed later are ignored.
	 * Package-private, so only classes in this package can reach it.
	 */
	static SQLiteDB getInstance(Context context) {
		if (instance == null) {
			synchronized (SQLiteDB.class) {
				if (instance == null) {
					instance = new SQLiteDB(context);
				}
			}
		}
		return instance;
	}

	private SQLiteDB(Context context) {
		this.context = context;
		this.openHelper = new OpenHelper(context);
		// Opening the database on the calling thread runs onCreate if the file does not exist yet.
		this.db = openHelper.getWritableDatabase();
	}

	public SQLiteDatabase getDataBase() {
		return db;
	}

	protected class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
		}

		@Override
		public void onConfigure(SQLiteDatabase db) {
			super.onConfigure(db);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The schema SQL comes from each table class, which keeps column names and table
			// definitions together.
			db.execSQL(WidgetMetaDataDB.SQL_CREATE_TABLE);
			db.execSQL(WidgetBindInfoDB.SQL_CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
