package app.data;

import ab.i_2;
import ab.l;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import androidx.room.c0_2;

import com.quabevik.aqua.launcher.app.TaskRunnable;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView;
import com.quabevik.aqua.launcher.model.Workspace;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.internal.fido.zzn;
import com.google.android.gms.internal.fido.zzr;

import ia.j_2;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.observable.ObservableFlatMapMaybe;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * Behaviour is chosen by type, and payload holds a different object per type. Each method casts
 * payload to the one its type expects, so calling a method meant for another type throws
 * ClassCastException.
 */
public class AppDataStore implements i2.f_2, j_2, l, ab.b_2, rg.a_2 {
    public final int type;
    public Object payload;

    /**
     * Only types 2, 9, 3, 12 and 6 get a fresh payload here; any other type leaves payload null.
     */
    public AppDataStore(int type) {
        this.type = type;
        switch (type) {
            case 2:
                // The list always has one element, which h reads by index 0.
                this.payload = Collections.singletonList(new o2.a_2(new PointF(0, 0)));
                break;
            case 9:
                // A count of one means the first countDown releases every waiter.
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
     * Returns how many rows were inserted. Null entries are skipped and not counted, and the
     * caller's ContentValues are changed in place.
     */
    public static int insertWithTimestamp(SQLiteDatabase db, ContentValues[] values) {
        int v = 0;
        for (int i = 0; i < values.length; i++) {
            ContentValues vals = values[i];
            if (vals == null) continue;

            // Whole seconds, e.g. 12345 ms is stored as 12. The clock is read per row, so rows of
            // one batch can differ by a second.
            vals.put("updated", System.currentTimeMillis() / 1000L);
            db.insertOrThrow("history", null, vals);
            v++;
        }
        return v;
    }


    public AppDataStore(Object payload, int type) {
        this.payload = payload;
        this.type = type;
    }

    /**
     * Type 7 sends the TelemetryData payload with call code 1 and then completes the sink with
     * null. Every other type registers a callback bound to the sink.
     */
    @Override
    public void a(Object payload, Object sink) {
        switch (type) {
            case 7: {
                TelemetryData data = (TelemetryData) this.payload;
                ja.a_2 c = (la.d_2) payload;
                i_2 s = (i_2) sink;
                com.google.android.gms.common.api.a_2 api = la.c_2.i;

                zaa service = (la.a_2) c.getService();
                Parcel parcel = service.zaa();
                zac.zad(parcel, data);
                service.zad(1, parcel);
                s.a.q(null);
            }
            break;

            default: {
                ta.d_2 callback;
                ja.a_2 c = (zzn) payload;
                i_2 s = (i_2) sink;
                callback = new ta.d_2(s);
                ((zzr) c.getService()).zza(callback);
            }
            break;
        }
    }

    /**
     * Returns null when the database cannot be opened or the query fails, since SQLiteException is
     * swallowed.
     */
    @Override
    public Cursor b(String[] projection, String selection, String[] selectionArgs, String orderBy, String limit) {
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

    /**
     * Returns the number of rows deleted, or 0 on SQLiteException. This opens the database
     * directly, without the second attempt openDatabase makes.
     */
    @Override
    public int c(String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        int v = 0;
        try {
            db = (((mg.a_2) this.payload)).getWritableDatabase();

            db.beginTransaction();
            v = db.delete("history", selection, selectionArgs);
            // Marks the transaction so the delete is kept when the transaction ends.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            v = 0;
        } finally {
            DataUtils.endTransactionQuietly(db);
        }
        return v;
    }

    /**
     * Returns the new row id, or -1 for null values or any SQLiteException.
     */
    @Override
    public long d(ContentValues contentValues) {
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

    /**
     * Returns the number of rows updated, or 0 for null values or any SQLiteException.
     */
    @Override
    public int i(ContentValues contentValues, String selection, String[] selectionArgs) {
        int v = 0;
        if (contentValues == null) return v;

        SQLiteDatabase db = null;
        try {
            db = (((mg.a_2) this.payload)).getWritableDatabase();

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
     * Returns registration_id, falling back to the unregistered value. An "RST" error becomes
     * INSTANCE_ID_RESET, any other error text is thrown as is, and a bundle with none of the three
     * keys is logged and reported as SERVICE_NOT_AVAILABLE.
     */
    @Override
    public Object e(ab.h_2 v) {
        // Checked exceptions are rethrown unchecked
        try {
            Objects.requireNonNull((gd.e_2) this.payload);
            Bundle bundle = (Bundle) v.k(IOException.class);
            if (bundle == null) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }

            String token = bundle.getString("registration_id");
            if (token == null) {
                token = bundle.getString("unregistered");
                if (token == null) {
                    String error = bundle.getString("error");
                    if ("RST".equals(error)) {
                        throw new IOException("INSTANCE_ID_RESET");
                    }
                    if (error != null) {
                        throw new IOException(error);
                    }
                    // 21 is the length of "Unexpected response: ", so the builder is sized
                    // exactly.
                    String valueOf = String.valueOf(bundle);
                    Log.w("FirebaseInstanceId",
                            new StringBuilder(valueOf.length() + 21).append("Unexpected response: ").append(valueOf).toString(),
                            new Throwable());
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
            return token;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * f, j and onSuccess all count down the type 9 latch, so completion, failure and success
     * release a waiter alike. Further calls have no effect once the count is zero.
     */
    @Override
    public void f() {
        ((CountDownLatch) this.payload).countDown();
    }

    /**
     * The whole batch runs in one transaction. Any SQLiteException returns 0, and the transaction
     * is then never marked successful.
     */
    @Override
    public int g(ContentValues[] values) {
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

    @Override
    public f2.a_2 h() {
        // The first element alone decides which result type is built; an empty list would throw.
        if (((o2.a_2) ((List<o2.a_2>) this.payload).get(0)).d()) {
            return new f2.d_2((List) this.payload, 1);
        } else {
            return new f2.h_2((List) this.payload);
        }
    }

    @Override
    public void j(Exception e) {
        ((CountDownLatch) this.payload).countDown();
    }

    @Override
    public void onSuccess(Object v) {
        ((CountDownLatch) this.payload).countDown();
    }

    /**
     * Runs the four clearing steps in this order on the shared instance.
     */
    public static void clearAll(Context context, String deviceToken) {
        oh.a_2 ourInstance = oh.a_2.k();
        ourInstance.a(context, deviceToken);
        ourInstance.c(context, deviceToken);
        ourInstance.d(context, deviceToken);
        ourInstance.f(context, deviceToken);
    }

    /**
     * Tries getWritableDatabase at most twice, ignoring a failed first attempt. Throws
     * IllegalArgumentException without a helper and SQLiteException if both attempts fail.
     */
    public SQLiteDatabase openDatabase() {
        SQLiteOpenHelper helper = ((mg.a_2) this.payload);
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

    // WorkspaceLoader
    public AppDataStore(com.quabevik.aqua.launcher.app.loader.WorkspaceLoader workspaceLoader) {
        this.type = 5;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workspaceLoader, "workspaceLoader");
        this.payload = workspaceLoader;
    }

    public void loadWorkspace(List list, Workspace workspace) {
        com.quabevik.aqua.launcher.app.loader.WorkspaceLoader workspaceLoader =
            (com.quabevik.aqua.launcher.app.loader.WorkspaceLoader) this.payload;
        // The count rises before the checks below, so a null list throws after it has already been
        // incremented.
        workspaceLoader.activeCount++;

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workspaceLoader, "workspaceLoader");
        Objects.requireNonNull(list, "source is null");

        io.reactivex.internal.operators.observable.e_2 observable = new io.reactivex.internal.operators.observable.e_2<>(list);
        com.quabevik.aqua.launcher.app.loader.WorkspaceItemMapper mapper = new com.quabevik.aqua.launcher.app.loader.WorkspaceItemMapper(workspaceLoader);

        // Each item is mapped through WorkspaceItemMapper and empty results are dropped. With
        // delayErrors false, the first error ends the stream.
        new ObservableFlatMapMaybe<>(observable, mapper, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new c0_2(workspaceLoader, 19),
                        androidx.room.e_2.H,
                        new TaskRunnable(workspaceLoader, workspace, 2),
                        Functions.emptyConsumer());
    }

    public AppDataStore(mg.a_2 payload) {
        this.type = 11;
        this.payload = payload;
    }

    public void initPreferences(Context context, String name, int mode) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        // Only the first call loads preferences; later calls with another name keep the first
        // file.
        if (((SharedPreferences) this.payload) != null) return;
        this.payload = context.getSharedPreferences(name, mode);
    }

    /**
     * Before initPreferences every read returns 0, null or false instead of fallback, and every
     * write is silently dropped.
     */
    public int readInt(Context context, String name, int fallback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        return prefs != null ? prefs.getInt(name, fallback) : 0;
    }

    public void writeLong(Context context, String name, long v) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
        // apply stores the value asynchronously, so a read right after sees it in memory before it
        // reaches disk.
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
        return prefs != null ? prefs.getLong(name, fallback) : 0;
    }

    public String readString(Context context, String name, String fallback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = (SharedPreferences) this.payload;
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
        return prefs != null ? prefs.getBoolean(name, fallback) : false;
    }

    /**
     * The unchecked cast is erased, so any Throwable leaves as if unchecked. It never returns; the
     * return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
