/*
 * Implements WidgetDataSource over a Room database. The two reads return Flows that run their
 * query again whenever Room reports a change to the contacts table. updateWidget writes through
 * coroutine support, while removeWidget blocks the calling thread. The constructor builds the
 * insert adapter and the delete statement once, and every call on this DAO reuses them. The two
 * reads share contactsOf, which turns the cursor rows into Contact objects.
 */
package app.widget.source;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quabevik.aqua.launcher.widget.data.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * The `contacts` table's DAO that ContactRoomDatabase_Impl hands out: one row per dial slot, keyed
 * by `index`. Storing a contact for a slot replaces the row already there.
 */
public final class ContactDaoImpl implements WidgetDataSource {
    /**
     * The database that owns all statements below and every transaction they run in.
     */
    private final RoomDatabase __db;
    /**
     * Built once in the constructor and reused by each updateWidget call.
     */
    private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;
    /**
     * One compiled DELETE shared by all removeWidget calls; each use is bracketed by acquire and
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveWidget;

    public ContactDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that clashes on a key take the place of the old row
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `contacts` (`index`,`Id`,`Name`,`PhoneNumber`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Contact value) {
                // The bind positions follow the placeholders: 1 index, 2 Id, 3 Name, 4
                // PhoneNumber.
                stmt.bindLong(1, value.getIndex());
                stmt.bindString(2, value.getId());
                stmt.bindString(3, value.getName());
                stmt.bindString(4, value.getPhoneNumber());
            }
        };
        this.__preparedStmtOfRemoveWidget = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `contacts` WHERE `index` = ?";
            }
        };
    }

    @Override
    public Flow<List<Contact>> observeWidgets(int appWidgetId) {
        // One argument slot, filled with the widget id as the index value; if no row has that
        // index, the Flow emits an empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `contacts` WHERE `index` = ?", 1);
        _statement.bindLong(1, appWidgetId);
        // false means the query does not run in a transaction; the table array tells Room which
        // table's changes should run the query again.
        return CoroutinesRoom.createFlow(__db, false, new String[] {"contacts"}, contactsOf(_statement));
    }

    @Override
    public Flow<List<Contact>> getWidgets() {
        // Zero argument slots, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `contacts`", 0);
        return CoroutinesRoom.createFlow(__db, false, new String[] {"contacts"}, contactsOf(_statement));
    }

    @Override
    public Object updateWidget(final Contact contact, final Continuation<? super Unit> continuation) {
        // true runs the callable in a transaction, off the caller's thread, and resumes the
        // continuation with Unit when it ends.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls
                // the write back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfContact.insert(contact);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public void removeWidget(int appWidgetId) {
        // Fails if called inside a suspending Room transaction, because this method blocks its
        // caller instead of suspending.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveWidget.acquire();
        _stmt.bindLong(1, appWidgetId);
        __db.beginTransaction();
        try {
            // Deletes the rows with that index; when none match, nothing changes and no error is
            // raised.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released in finally, so the shared statement goes back for reuse even when the
            // delete throws.
            __preparedStmtOfRemoveWidget.release(_stmt);
        }
    }

    private Callable<List<Contact>> contactsOf(final RoomSQLiteQuery _statement) {
        return new Callable<List<Contact>>() {
            @Override
            public List<Contact> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Throws if a column is missing, so the SELECT must return all four names used
                    // here.
                    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
                    final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
                    final int _phone = CursorUtil.getColumnIndexOrThrow(_cursor, "PhoneNumber");
                    // Sized from the row count, so the list does not need to grow.
                    final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // The constructor arguments follow the same order as the insert: index,
                        // Id, Name, PhoneNumber.
                        _result.add(new Contact(_cursor.getInt(_index), _cursor.getString(_id),
                                _cursor.getString(_name), _cursor.getString(_phone)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // A Flow may run this callable many times, so the query is released only when the
                // callable itself is collected.
                _statement.release();
            }
        };
    }
}
