/*
 * Rebuilds the suggest table for the typed query. It clears the table and copies matching history
 * rows into it. When the query is non-empty and the network is up, it also adds suggestions
 * fetched with AssistSearchRequest and parsed by AssistSearchParser. All steps run inside one try
 * block whose finally clause aborts the HTTP client, closes the history cursor and notifies the
 * root URI, so observers hear one change whichever path is taken. cancel can abort a blocking
 * request from another thread.
 */
package jp.co.weltalin.android.saloon.processor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import jp.co.weltalin.android.saloon.database.DatabaseUtil;
import jp.co.weltalin.android.saloon.database.table.HistoryTable;
import jp.co.weltalin.android.saloon.http.Request;
import jp.co.weltalin.android.saloon.http.Response;
import jp.co.weltalin.android.saloon.http.SyncHttpClient;
import jp.co.weltalin.android.saloon.http.UserAgent;
import jp.co.weltalin.android.saloon.provider.AssistSearchProvider;
import jp.co.weltalin.android.saloon.util.Logger;
import jp.co.weltalin.android.saloon.util.SystemServiceUtils;

public class SuggestProcessor extends Processor {

    private static final int LIMIT_QUERY_EXISTS = 3;
    private static final int LIMIT_QUERY_EMPTY = 10;

    private static final int READ_TIMEOUT = 2500;

    private final SyncHttpClient mHttpClient;
    private final String mUserAgent;

    public SuggestProcessor(Context context) {
        super(context);

        mUserAgent = UserAgent.get(context);
        mHttpClient = new SyncHttpClient();
    }

    @Override
    public void process(Bundle param) {
        final ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        
        try {
            // Clearing first means a later failure leaves only the rows inserted before it, never
            // rows from an earlier query.
            clearSuggestions(resolver);

            final String query = getQuery(param);
            // An empty query lists up to 10 recent history rows, while a non-empty one takes at
            // most 3 history matches.
            final int limit = TextUtils.isEmpty(query) ?
                    LIMIT_QUERY_EMPTY : LIMIT_QUERY_EXISTS;

            cursor = findHistories(resolver, query, limit);
            final ContentValues[] candidates = convertToContentValues(cursor);

            insertSuggestions(resolver, candidates);

            // These returns still pass through finally, so the cursor is closed and the
            // notification is sent. An empty query never makes a network call.
            if (TextUtils.isEmpty(query)) {
                return;
            }

            if (!SystemServiceUtils.isNetworkAvailable(mContext)) {
                return;
            }
        
            final Response response = request(query);
            final byte[] body = response.getBody();
            final ContentValues[] earlies = AssistSearchParser.parse(body);

            // Remote suggestions are inserted after the history rows.
            insertSuggestions(resolver, earlies);
        
        } catch (Exception e) {
            Logger.error(e);
        
        } finally {
            mHttpClient.abort();
            DatabaseUtil.closeCursor(cursor);
            notify(resolver);
        }
    }
    
    @Override
    public void cancel() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHttpClient.abort();

        } else {
            // Aborting blocks, so it must not run on the main thread
            new Thread(new Runnable() {
                @Override 
                public void run() {
                    mHttpClient.abort();
                }
            }).start();
        }
    }
    
    /**
     * A missing Bundle, a missing extra and a null extra all give the empty string rather than
     * null, so the result can go straight to TextUtils.isEmpty and String.format.
     */
    private static String getQuery(Bundle param) {
        String query = "";

        if (param != null) {
            query = param.getString("jp.co.weltalin.android.saloon.intent.extra.QUERY", "");
        }

        return query;
    }
    
    private Response request(String query) throws Exception {
        final Request request = new AssistSearchRequest(query, mUserAgent.toString());

        // Any status other than 200 is thrown and ends process through its catch block, after the
        // history rows have already been inserted.
        final int status = mHttpClient.execute(request, 1000, READ_TIMEOUT);

        if (status != 200) {
            throw new Exception("Failed to send request:" + status);
        }

        final Response response = mHttpClient.receive();
        return response;
    }
    
    private Cursor findHistories(ContentResolver resolver, String query, int limit) {
        final Uri.Builder uriBuilder = AssistSearchProvider.getUriConfig(mContext).historyUri.buildUpon();
        // The row cap reaches the provider as a LIMIT URI query parameter rather than as part of
        // the selection.
        uriBuilder.appendQueryParameter("LIMIT", Integer.toString(limit));

        final StringBuilder selection = new StringBuilder();
        selection.append("query").append(" LIKE ? ");

        final StringBuilder order = new StringBuilder();
        order.append("updated").append(" DESC ");

        final Uri uri = uriBuilder.build();
        // The pattern is a prefix match, so the query "ab" becomes "ab%". Any % or _ the user
        // types keeps its LIKE wildcard meaning.
        final String[] args = new String[] {
                String.format("%s%%", query),
        };

        return resolver.query(uri, HistoryTable.getColumns(), selection.toString(), args,
                order.toString());
    }
    
    private void insertSuggestions(ContentResolver resolver, ContentValues[] candidates) {
        if (candidates != null && candidates.length != 0) {
            resolver.bulkInsert(AssistSearchProvider.getUriConfig(mContext).suggestUri, candidates);
        }
    }

    private void clearSuggestions(ContentResolver resolver) {
        resolver.delete(AssistSearchProvider.getUriConfig(mContext).suggestUri, null, null);
    }

    /**
     * Returns null for a null or empty cursor, which insertSuggestions then skips. Otherwise each
     * row is stored at its cursor position, so the array keeps the cursor's newest-first order.
     */
    private static ContentValues[] convertToContentValues(Cursor cursor) {
        ContentValues[] candidates = null;

        if (cursor != null) {
            final int limit = cursor.getCount();

            if (limit != 0 && cursor.moveToFirst()) {
                candidates = new ContentValues[limit];

                do {
                    final ContentValues candidate = new ContentValues();

                    candidate.put("_id", HistoryTable.getId(cursor));
                    candidate.put("type", HistoryTable.getType(cursor));
                    candidate.put("query", HistoryTable.getQuery(cursor));
                    candidate.put("updated", HistoryTable.getUpdated(cursor));

                    candidates[cursor.getPosition()] = candidate;
                } while (cursor.moveToNext());
            }
        }

        return candidates;
    }
    
    private void notify(ContentResolver resolver) {
        resolver.notifyChange(AssistSearchProvider.getUriConfig(mContext).rootUri, null);
    }
}
