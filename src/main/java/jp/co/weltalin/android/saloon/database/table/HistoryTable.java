/*
 * Defines the history table, whose rows hold an auto-increment id, a type code, a unique query
 * string and an update time in seconds. create and drop issue the DDL, and the static builders
 * produce ContentValues stamped with the current time for insert or update. The static getters
 * each read one column from the cursor's current row and return a default when the cursor is null.
 */
package jp.co.weltalin.android.saloon.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class HistoryTable extends BaseTable {

    /**
     * Values for the type column. TYPE_INVALID is never written by the builders here and only
     * comes back from getType for a null cursor.
     */
    static final public int TYPE_INVALID = -1;
    static final public int TYPE_SUGGEST = 1;
    static final public int TYPE_HISTORY = 2;

    /**
     * テーブル名。
     */
    static final public String NAME = "history";

    /**
     * カラム「種類」。
     */
    static final public String COLUMN_TYPE = "type";

    /**
     * カラム「キーワード」。
     */
    static final public String COLUMN_QUERY = "query";

    /**
     * カラム「最終更新日時」。
     */
    static final public String COLUMN_UPDATED = "updated";

    /**
     * コンストラクタ。
     */
    public HistoryTable() {
    }

    /**
     * カラム名を取得する。
     *
     * @return カラム名の配列
     */
    static public String[] getColumns() {
        // Builds a new array on each call, in the same order as the columns in create, so callers
        // may modify it.
        return new String[] {
            HistoryTable.COLUMN_ID,
            HistoryTable.COLUMN_TYPE,
            HistoryTable.COLUMN_QUERY,
            HistoryTable.COLUMN_UPDATED
        };
    }

    /* (non-Javadoc)
     * @see jp.co.weltalin.android.saloon.database.table.BaseTable#create(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void create(SQLiteDatabase db) throws SQLiteException {
        StringBuilder builder = new StringBuilder();
        // IF NOT EXISTS lets create run against a database where the table already exists without
        // failing.
        builder.append("CREATE TABLE IF NOT EXISTS ").append(NAME);
        builder.append(" ( ");
        builder.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(COLUMN_TYPE).append(" INTEGER, ");
        // UNIQUE applies across types, so one query text can have only one row, whether it was
        // stored as a suggestion or as history. A second insert of the same text violates the
        // constraint.
        builder.append(COLUMN_QUERY).append(" TEXT NOT NULL UNIQUE, ");
        builder.append(COLUMN_UPDATED).append(" INTEGER ");
        builder.append(" ) ");

        db.execSQL(builder.toString());
    }

    /* (non-Javadoc)
     * @see jp.co.weltalin.android.saloon.database.table.BaseTable#upgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLiteException {
    }

    /* (non-Javadoc)
     * @see jp.co.weltalin.android.saloon.database.table.BaseTable#drop(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void drop(SQLiteDatabase db) throws SQLiteException {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE IF EXISTS ").append(NAME);

        db.execSQL(builder.toString());
    }

    /**
     * 履歴用ContentValuesを作成する。
     *
     * @param query クエリ
     * @return 履歴用ContentValues
     */
    static public ContentValues buildHistoryValues(String query) {
        return buildContentValues(query, HistoryTable.TYPE_HISTORY);
    }

    /**
     * サジェスト用ContentValuesを作成する。
     *
     * @param query クエリ
     * @return サジェスト用ContentValues
     */
    static public ContentValues buildSuggestValues(String query) {
        return buildContentValues(query, HistoryTable.TYPE_SUGGEST);
    }

    /**
     * ContentValuesを作成する。
     *
     * @param query クエリ
     * @param type タイプ
     * @return ContentValues
     */
    static private ContentValues buildContentValues(String query, int type) {
        ContentValues value = new ContentValues();
        value.put(HistoryTable.COLUMN_TYPE, type);
        value.put(HistoryTable.COLUMN_QUERY, query);
        // The millisecond time divided by 1000 truncates to whole seconds, so 1,234,567,890,999 ms
        // becomes 1,234,567,890.
        value.put(HistoryTable.COLUMN_UPDATED, System.currentTimeMillis() / 1000L);

        return value;
    }

    /**
     * 最終更新時間を更新する。
     *
     * @param value ContentValues
     */
    static public void updateTimestamp(ContentValues value) {
        // A null argument is ignored rather than throwing.
        if (value == null) {
            return;
        }
        // Overwrites any earlier updated value and leaves type and query unchanged.
        value.put(HistoryTable.COLUMN_UPDATED, System.currentTimeMillis() / 1000L);
    }

    /**
     * Cursorからid列を取得する.
     *
     * @param cursor Cursor
     * @return id列
     */
    static public long getId(Cursor cursor) {
        long id = BaseTable.INVALID_ROW_ID;
        if (cursor == null) {
            return id;
        }
        // The cursor must include the _id column and sit on a row, since getColumnIndex gives -1
        // when the column is absent.
        int index = cursor.getColumnIndex(HistoryTable.COLUMN_ID);
        id = cursor.getLong(index);
        return id;
    }

    /**
     * Cursorから種類を取得する.
     *
     * @param cursor Cursor
     * @return 種類
     */
    static public int getType(Cursor cursor) {
        int type = HistoryTable.TYPE_INVALID;
        if (cursor == null) {
            return type;
        }
        int index = cursor.getColumnIndex(HistoryTable.COLUMN_TYPE);
        type = cursor.getInt(index);
        return type;
    }

    /**
     * Cursorからキーワードを取得する.
     *
     * @param cursor Cursor
     * @return キーワード
     */
    static public String getQuery(Cursor cursor) {
        // The empty string is returned only for a null cursor; otherwise the stored text is
        // returned.
        String keyword = "";
        if (cursor == null) {
            return keyword;
        }
        int index = cursor.getColumnIndex(HistoryTable.COLUMN_QUERY);
        keyword = cursor.getString(index);
        return keyword;
    }

    /**
     * Cursorから最終更新時間を取得する.
     *
     * @param cursor Cursor
     * @return 最終更新時間
     */
    static public int getUpdated(Cursor cursor) {
        int updated = 0;
        if (cursor == null) {
            return updated;
        }
        int index = cursor.getColumnIndex(HistoryTable.COLUMN_UPDATED);
        // Returns the stored seconds count as an int, with 0 standing for a null cursor.
        updated = cursor.getInt(index);
        return updated;
    }
}
