/*
 * A holder whose type int records what payload holds, and whose methods each cast payload to the
 * kind they need. With a DatabaseHelper payload, query, insert, update, delete and bulkInsert act
 * on the history table inside a transaction that DataUtils.endTransactionQuietly ends. They report
 * failure as null, -1 or 0 instead of throwing. With a SharedPreferences payload, initPreferences
 * must run first: until then reads return 0, false or null and writes do nothing. With a
 * LoadSession payload, loadWorkspace hands the session to a new WorkspaceLoadStarter.
 */
package app.data;


import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;

import app.fakeprovider.ContentProviderOps;


import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView;
import com.quabevik.aqua.launcher.model.Workspace;



import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import jp.co.weltalin.cybevio.data.util.DataUtils;

/*
 * Of the classes the shrinker merged here, the Play services remote calls, the Tasks await latch
 * listeners, the Firebase instance ID continuation and Lottie's path value are the libraries' own.
 */
public class AppDataStore implements ContentProviderOps {
    /**
     * Set by each constructor: the int-only one also uses it to pick a starting payload, two
     * others fix it at 5 or 11, and the remaining one takes it from the caller.
     */
    public final int type;
    /**
     * Untyped shared state; callers must pair each method with the payload kind it casts to, or
     * get a ClassCastException.
     */
    public Object payload;

    public AppDataStore(int type) {
        this.type = type;
        // Only types 2, 3, 6, 9 and 12 get a payload here; any other type leaves payload null,
        // which the preference methods treat as not yet initialised.
        switch (type) {
            case 2:
                this.payload = Collections.singletonList(new com.airbnb.lottie.value.Keyframe<>(new PointF(0, 0)));
                break;
            case 9:
                this.payload = new CountDownLatch(1);
                break;
            case 3:
                this.payload = new MyIconCopyrightListView.CategorizedMyIcon();
                break;
            case 12:
                this.payload = new Date();
                break;
            case 6:
                this.payload = new LinkedHashSet<>();
                break;
            default:
                break;
        }
    }

    /**
     * Stamps and inserts each non-null row in order and returns how many went in; e.g. {a, null,
     * b} gives 2. It starts no transaction of its own, so bulkInsert wraps it, and it writes the
     * stamp into the caller's ContentValues objects.
     */
    public static int insertWithTimestamp(SQLiteDatabase db, ContentValues[] values) {
        int v = 0;
        for (int i = 0; i < values.length; i++) {
            ContentValues vals = values[i];
            if (vals == null) continue;

            // Seconds, not milliseconds: 5999 ms becomes 5.
            vals.put("updated", System.currentTimeMillis() / 1000L);
            // A failed row throws out of the loop, so no count is returned and the caller's
            // transaction decides what is kept.
            db.insertOrThrow("history", null, vals);
            v++;
        }
        return v;
    }


    /**
     * Wraps any payload under the given type; nothing checks that the two agree.
     */
    public AppDataStore(Object payload, int type) {
        this.payload = payload;
        this.type = type;
    }

    /**
     * Opens with retry, starts a transaction and runs the query; finally ends it without marking
     * success, which changes nothing for a read. On SQLiteException the cursor stays null, so
     * callers must check for null.
     */
    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String orderBy, String limit) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.openDatabase();

            db.beginTransaction();
            cursor = db.query("history", projection, selection, selectionArgs, null, null, orderBy, limit);
        } catch (SQLiteException e) {
        } finally {
            DataUtils.endTransactionQuietly(db);
        }
        return cursor;
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        int v = 0;
        try {
            // Unlike query, insert and bulkInsert, this makes a single getWritableDatabase attempt
            // with no retry; a failed open lands in the catch and yields 0.
            db = ((app.database.DatabaseHelper) this.payload).getWritableDatabase();

            db.beginTransaction();
            v = db.delete("history", selection, selectionArgs);
            // Marking success before finally ends the transaction is what commits the delete;
            // without it the rows would be restored.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            v = 0;
        } finally {
            DataUtils.endTransactionQuietly(db);
        }
        return v;
    }

    /**
     * Returns the new row id, or -1 when contentValues is null or SQLite fails. It adds no updated
     * stamp, unlike bulkInsert. A null helper makes openDatabase throw IllegalArgumentException,
     * which is not caught here.
     */
    @Override
    public long insert(ContentValues contentValues) {
        long v = -1;
        if (contentValues == null) return v;

        SQLiteDatabase db = null;
        try {
            db = this.openDatabase();

            db.beginTransaction();
            v = db.insertOrThrow("history", null, contentValues);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            v = -1;
        } finally {
            DataUtils.endTransactionQuietly(db);
        }
        return v;
    }

    @Override
    public int update(ContentValues contentValues, String selection, String[] selectionArgs) {
        int v = 0;
        if (contentValues == null) return v;

        SQLiteDatabase db = null;
        try {
            // Same single-attempt open as delete; the result is the number of rows changed, 0 on
            // failure or when nothing matches.
            db = ((app.database.DatabaseHelper) this.payload).getWritableDatabase();

            db.beginTransaction();
            v = db.update("history", contentValues, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            v = 0;
        } finally {
            DataUtils.endTransactionQuietly(db);
        }
        return v;
    }

    /**
     * All rows share one transaction, so a SQLiteException from any row rolls back every row and
     * reports 0; e.g. three rows with the third failing returns 0 and keeps none.
     */
    @Override
    public int bulkInsert(ContentValues[] values) {
        SQLiteDatabase db = null;
        int v = 0;
        try {
            db = this.openDatabase();

            db.beginTransaction();
            v = insertWithTimestamp(db, values);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            v = 0;
        } finally {
            DataUtils.endTransactionQuietly(db);
        }
        return v;
    }

    /**
     * Clears the account's stored tokens (access, refresh, expiration and ID token).
     */
    public static void clearAll(Context context, String deviceToken) {
        account.store.AccountStore ourInstance = account.store.AccountStore.getInstance();
        // deleteAccessToken also removes the refresh token and the expiration.
        ourInstance.deleteAccessToken(context, deviceToken);
        ourInstance.deleteIdToken(context, deviceToken);
    }

    /**
     * Calls getWritableDatabase up to two times, ignoring a failed first attempt, and throws
     * SQLiteException only if both give no database. The payload must be a DatabaseHelper; null
     * throws IllegalArgumentException.
     */
    public SQLiteDatabase openDatabase() {
        SQLiteOpenHelper helper = ((app.database.DatabaseHelper) this.payload);
        if (helper == null) {
            throw new IllegalArgumentException("Helper must not be null");
        }
        SQLiteDatabase db = null;
        for (int i = 0; i < 2; i++) {
            try {
                db = helper.getWritableDatabase();
            } catch (SQLiteException e) {
            }
            if (db != null) {
                break;
            }
        }
        if (db == null) {
            throw new SQLiteException(
                    "Could not open the database in read/write mode");
        }
        return db;
    }

    // WorkspaceLoader: the load session of WorkspaceLoadStarter
    public AppDataStore(com.quabevik.aqua.launcher.app.loader.LoadSession workspaceLoader) {
        // Type 5 marks a payload that loadWorkspace casts to LoadSession.
        this.type = 5;
        // Rejects a null session at once instead of failing later inside loadWorkspace.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workspaceLoader, "workspaceLoader");
        this.payload = workspaceLoader;
    }

    /**
     * The same steps as WorkspaceLoadStarter.loadItems (R8 had merged a copy of them here): the
     * session's count rises, then each id is mapped through WorkspaceLoadHandler on the io thread.
     */
    public void loadWorkspace(List list, Workspace workspace) {
        // A new starter is built for each call around the same session, so this object keeps no
        // loader state between calls.
        new com.quabevik.aqua.launcher.app.loader.WorkspaceLoadStarter(
                (com.quabevik.aqua.launcher.app.loader.LoadSession) this.payload, 0).loadItems(list, workspace);
    }

    public AppDataStore(app.database.DatabaseHelper payload) {
        // Type 11 marks a database-backed store whose CRUD methods cast payload to DatabaseHelper.
        this.type = 11;
        this.payload = payload;
    }

    /**
     * Loads the preferences once; later calls keep the first instance even with another name or
     * mode. If payload already holds another kind, such as a DatabaseHelper, the cast throws
     * ClassCastException.
     */
    public void initPreferences(Context context, String name, int mode) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        if (((SharedPreferences) this.payload) != null) return;
        this.payload = context.getSharedPreferences(name, mode);
    }

    public int readInt(Context context, String name, int fallback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        // Before initPreferences this returns 0, not fallback: readInt(ctx, "n", 7) gives 0 then,
        // and 7 after init if the key is absent.
        return prefs != null ? prefs.getInt(name, fallback) : 0;
    }

    public void writeLong(Context context, String name, long v) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        // apply updates memory at once and disk in the background; before initPreferences the
        // value is dropped.
        if (prefs != null)  prefs.edit().putLong(name, v).apply();
    }

    public void writeString(Context context, String name, String v) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        if (prefs != null) prefs.edit().putString(name, v).apply();
    }

    public void writeBoolean(Context context, String name, boolean v) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        if (prefs != null) prefs.edit().putBoolean(name, v).apply();
    }

    public long readLong(Context context, String name, long fallback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        // As with readInt, an uninitialised store gives 0 rather than fallback.
        return prefs != null ? prefs.getLong(name, fallback) : 0;
    }

    public String readString(Context context, String name, String fallback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        // An uninitialised store gives null rather than fallback.
        return prefs != null ? prefs.getString(name, fallback) : null;
    }

    public void writeInt(Context context, String name, int v) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        if (prefs != null) prefs.edit().putInt(name, v).apply();
    }

    public boolean readBoolean(Context context, String name, boolean fallback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        // An uninitialised store gives false rather than fallback.
        return prefs != null ? prefs.getBoolean(name, fallback) : false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
