/*
 * Binds a LogEntry to the insert statement that RoomLogDao.filter runs, in the column order given
 * by createQuery.
 */
package jp.co.weltalin.android.yas.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public class LogInsertAdapter extends EntityInsertionAdapter<LogEntry> {
    @Override
    public void bind(SupportSQLiteStatement stmt, LogEntry value) {
        stmt.bindLong(1, value.id);
        if (value.log == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.log);
        }

        stmt.bindLong(3, value.processState);
        stmt.bindLong(4, value.createdDate);
    }

    public LogInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) inserts an id of 0 as NULL, so AUTOINCREMENT picks the id. A nonzero id
        // instead replaces any existing row with that id.
        return "INSERT OR REPLACE INTO `logs` (`id`,`log`,`process_state`,`created_date`) VALUES (nullif(?, 0),?,?,?)";
    }
}
