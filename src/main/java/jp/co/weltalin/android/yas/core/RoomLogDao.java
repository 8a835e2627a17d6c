/*
 * Room DAO for the logs table, working on the shared RoomDatabase. Each write builds its SQL with
 * one placeholder per id, binds the values in order, and runs inside a transaction. Each method
 * throws if called on the main thread. Rows move through process_state: inserts keep the state the
 * entry carries, update sets the state of chosen ids, getPage reads rows by state, and the delete
 * paths remove chosen or surplus rows.
 */
package jp.co.weltalin.android.yas.core;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RoomLogDao extends AbstractDataStore {
    public final RoomDatabase __db;

    /**
     * One adapter is reused for every insert; filter acquires and releases its compiled statement.
     */
    public final LogInsertAdapter __insertionAdapterOfLogEntry;

    public RoomLogDao(final RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfLogEntry = new LogInsertAdapter(database);
        new AtomicBoolean(false);
    }

    // 指定したIDのログを削除する。
    @Override
    public void insertAll(final List<Long> ids) {
        __db.assertNotMainThread();
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM logs WHERE id IN(");
        final int _inputSize = ids.size();
        // Writes one comma-separated "?" per id, so three ids give "IN(?,?,?)" and the argument
        // count always equals the list size.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            // id is NOT NULL, so a null element matches no row. An empty list gives "IN()", which
            // SQLite treats as matching nothing, so nothing is deleted.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // 作成日時の新しい順に指定件数のログだけを残し、それ以外を削除する。
    @Override
    public void deleteById(long id) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Reading the newest ids and deleting the rest commit or roll back together, and
            // delete's own transaction nests inside this one. With 150 rows, deleteById(100) keeps
            // the 100 newest and deletes 50. With 0, LIMIT 0 returns no ids and every row is
            // deleted.
            delete(getById(id));
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // 指定したID以外のログを削除する。
    @Override
    public void delete(final List<Long> ids) {
        __db.assertNotMainThread();
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM logs WHERE id NOT IN(");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            // Under SQL rules a null element makes NOT IN evaluate to NULL for every row, so
            // nothing is deleted. An empty list deletes every row.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // ログを挿入し、採番されたIDを返す。
    @Override
    public List<Long> filter(final List<LogEntry> logs) {
        this.__db.assertNotMainThread();
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        List<Long> ids;
        try {
            final LogInsertAdapter adapter = this.__insertionAdapterOfLogEntry;
            // The statement is acquired once and rebound for each entry. It is released in the
            // inner finally even when an insert throws.
            final SupportSQLiteStatement _stmt = adapter.acquire();
            try {
                ids = new ArrayList<>(logs.size());
                int _index = 0;
                Iterator<LogEntry> _iterator = logs.iterator();
                while (_iterator.hasNext()) {
                    adapter.bind(_stmt, _iterator.next());
                    // executeInsert returns the new row id, so the ids follow the input order. If
                    // any insert throws, the transaction is never marked successful and none of
                    // the rows are kept.
                    ids.add(_index, _stmt.executeInsert());
                    _index++;
                }
            } finally {
                adapter.release(_stmt);
            }
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
        return ids;
    }

    // 指定した処理状態のログを取得する。
    @Override
    public List<LogEntry> getPage(int count) {
        // The parameter named count is bound as the process_state value. Every matching row is
        // returned, unsorted and with no limit.
        final String _sql = "SELECT * FROM logs WHERE process_state = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, count);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
            final int _cursorIndexOfProcessState = CursorUtil.getColumnIndexOrThrow(_cursor, "process_state");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final List<LogEntry> _result = new ArrayList<>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LogEntry _item;
                final String _tmpLog = _cursor.isNull(_cursorIndexOfLog) ? null : _cursor.getString(_cursorIndexOfLog);
                final int _tmpProcessState = _cursor.getInt(_cursorIndexOfProcessState);
                final long _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
                _item = new LogEntry(_tmpLog, _tmpProcessState, _tmpCreatedDate);
                final long _tmpId = _cursor.getLong(_cursorIndexOfId);
                // id is not a constructor argument, so it is set from the cursor after
                // construction.
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(final int state, final List<Long> ids) {
        __db.assertNotMainThread();
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("UPDATE logs SET process_state = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE id IN(");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // state takes argument 1 and the ids start at 2. For example, update(1, [5, 7]) runs
        // "UPDATE logs SET process_state = ? WHERE id IN(?,?)" with 1, 5 and 7.
        _stmt.bindLong(_argIndex, state);
        _argIndex = 2;
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // 作成日時の新しい順に、指定件数までのIDを取得する。
    @Override
    public List<Long> getById(long id) {
        // The parameter named id is the LIMIT. getById(3) returns up to three ids, newest
        // created_date first.
        final String _sql = "SELECT id FROM logs ORDER BY created_date DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Long _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
