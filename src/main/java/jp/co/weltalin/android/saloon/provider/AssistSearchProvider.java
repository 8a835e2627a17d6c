/*
 * Serves a content provider that routes each request URI to one of two backing stores: a
 * database-backed AppDataStore for the "history" path and a FakeContentProvider for the "suggest"
 * path. The URI matcher and the URIs are built once from an authority string in resources, then
 * cached in a static config shared by every instance. Every query, insert, update and delete call
 * goes through selectStore and forwards to the chosen store. Any exception, including an unknown
 * URI, is swallowed and turned into a neutral result.
 */
package jp.co.weltalin.android.saloon.provider;

import app.text.TextBuilders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import base.BaseContentProvider;

import app.data.AppDataStore;

import app.database.DatabaseHelper;

import app.fakeprovider.ContentProviderOps;
import app.fakeprovider.FakeContentProvider;

import com.quabevik.aqua.launcher.buzzhome.R;

public class AssistSearchProvider extends BaseContentProvider {

    /**
     * Synchronized so that concurrent first calls build the config only once. The first caller's
     * context fixes the authority, and later contexts are ignored. The matcher returns 1 for
     * history, 2 for suggest, and NO_MATCH (-1) for any other path.
     */
    public static synchronized UriConfig getUriConfig(Context context) {
        if (config == null) {
            String authority = context.getResources().getString(R.string.authority_assist_search_provider);
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            matcher.addURI(authority, HISTORY_ID, 1);
            matcher.addURI(authority, SUGGEST_ID, 2);
            // The root URI has an empty path and is never registered with the matcher, so matching
            // it falls to the default branches.
            Uri rootUri = BaseContentProvider.buildUri(authority, "");
            Uri historyUri = BaseContentProvider.buildUri(authority, HISTORY_ID);
            Uri suggestUri = BaseContentProvider.buildUri(authority, SUGGEST_ID);
            config = new UriConfig(authority, matcher, rootUri, historyUri, suggestUri);
        }
        return config;
    }

    private static final String HISTORY_ID = "history";
    private static final String SUGGEST_ID = "suggest";

    /**
     * Null until the first getUriConfig call. It is public and non-final, so code outside this
     * class can also replace it.
     */
    public static UriConfig config = null;
    public static final class UriConfig {

        public final UriMatcher matcher;
        public final Uri rootUri;
        public final Uri historyUri;
        public final Uri suggestUri;

        /**
         * The authority argument is not stored; only the matcher and the three URIs are kept.
         */
        public UriConfig(String authority, UriMatcher matcher, Uri rootUri, Uri historyUri, Uri suggestUri) {
            this.matcher = matcher;
            this.rootUri = rootUri;
            this.historyUri = historyUri;
            this.suggestUri = suggestUri;
        }
    };

    /**
     * Created in onCreate; selectStore returns these fields, so they are null until the platform
     * has called onCreate.
     */
    public AppDataStore history;
    public FakeContentProvider suggest;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper helper = new DatabaseHelper(context);
        this.history = new AppDataStore(helper);
        this.suggest = new FakeContentProvider();
        return true;
    }

    /**
     * Both known paths report a directory type, for example a history URI gives
     * "vnd.android.cursor.dir/history"; an unmatched URI gives null.
     */
    @Override
    public String getType(Uri uri) {
        Context context = getContext();
        UriConfig config = getUriConfig(context);
        int match = config.matcher.match(uri);
        switch (match) {
            case 1:
                return "vnd.android.cursor.dir/" + HISTORY_ID;
            case 2:
                return "vnd.android.cursor.dir/" + SUGGEST_ID;
            default:
                uri.toString();
                return null;
        }
    }

    /**
     * The two stores share the ContentProviderOps interface, so callers can forward calls without
     * knowing which store they got. The IllegalArgumentException for an unmatched URI is caught by
     * every CRUD method below.
     */
    public final ContentProviderOps selectStore(Uri uri) {
        Context context = getContext();
        UriConfig config = getUriConfig(context);
        int match = config.matcher.match(uri);
        switch (match) {
            case 1:
                return history;
            case 2:
                return suggest;
            default:
                throw new IllegalArgumentException(TextBuilders.concatUri("Unknown uri:", uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            // An optional "LIMIT" query parameter is passed through as the limit string, and is
            // null when absent.
            String limit = uri.getQueryParameter("LIMIT");
            cursor = selectStore(uri).query(projection, selection, selectionArgs, sortOrder, limit);
        } catch (Exception e) {
        }
        // The cursor is positioned on its first row and watches the request URI, so a notifyChange
        // on that URI reaches observers; on any failure the caller gets null instead.
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int inserted = 0;
        try {
            inserted = selectStore(uri).bulkInsert(values);
        } catch (Exception e) {
        }
        // Zero on failure, including an unknown URI.
        return inserted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = -1;
        try {
            rowId = selectStore(uri).insert(values);
        } catch (Exception e) {
        }
        // On failure rowId stays -1, so a history request returns the history URI with "/-1"
        // appended rather than null.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int updated = 0;
        try {
            updated = selectStore(uri).update(values, selection, selectionArgs);
        } catch (Exception e) {
        }
        // Like delete below, a thrown exception yields 0 rows affected.
        return updated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        try {
            deleted = selectStore(uri).delete(selection, selectionArgs);
        } catch (Exception e) {
        }
        return deleted;
    }

}
