package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import app.dispatch.DispatchAdapter;
import events.EventDatabase;
import app.function.ValueConsumer;
import app.quasalio.UltTracker;
import transport.EncodingName;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;

/**
 * One object serves two callbacks, and its fields change meaning: in accept, owner is a
 * FenrevioInstallContext and timestampMs is a theme id; in apply, owner is an EventDatabase and
 * timestampMs is a cutoff time.
 */
public final class FenrevioEventReporter implements ValueConsumer, EventDatabase.TransactionBody {

    public final Object owner;

    public final long timestampMs;

    public FenrevioEventReporter(Object owner, long timestampMs) {
        this.owner = owner;
        this.timestampMs = timestampMs;
    }

    @Override
    public final void accept(Object value) {
        FenrevioInstallContext galleryPageHolder = (FenrevioInstallContext) this.owner;
        // In this path the field holds the theme id, not a time.
        long themeId = this.timestampMs;
        // value must be a non-null Long account id, or the cast or unboxing throws.
        long accountId = ((Long) value).longValue();
        Context context = galleryPageHolder.context;
        UltConst.PageType ultConst$PageType = FenrevioInstallContext.galleryPageType;
        // Both ids are sent as decimal strings under the theme and account keys.
        Map ultParams = kotlin.collections.MapsKt.mapOf(new Pair[]{
                new Pair<>(UltConst.Key.GA_THM.getValue(), String.valueOf(themeId)),
                new Pair<>(UltConst.Key.GA_ACCT.getValue(), String.valueOf(accountId))});
        UltTracker.logEvent(context, ultConst$PageType, UltConst.EventName.GALLERY_INSTALL_FENREVIO, ultParams);
    }

    @Override
    public final Object apply(Object value) {
        EventDatabase eventDatabase = (EventDatabase) this.owner;
        long timestampMs = this.timestampMs;
        SQLiteDatabase database = (SQLiteDatabase) value;
        EncodingName encodingName = EventDatabase.Logger2;
        // events recorded before the given timestamp
        String[] selectionArgs = {String.valueOf(timestampMs)};
        // Per-transport counts are reported before deletion and use the same cutoff, so they match
        // the deleted rows; events at exactly timestampMs are kept.
        Cursor rawQuery = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", selectionArgs);
        EventDatabase.forEachRow(rawQuery, new DispatchAdapter(eventDatabase, 6));
        // Returns the number of deleted rows.
        return Integer.valueOf(database.delete("events", "timestamp_ms < ?", selectionArgs));
    }
}
