/*
 * Records a search string in the history table and keeps that table to at most 100 rows. An
 * existing row with the same query is refreshed by update. Otherwise a new row is inserted, and
 * the history is read newest first so truncate can delete everything beyond the first 100 rows.
 * Observers of the root URI are notified after a successful update or insert.
 */
package jp.co.weltalin.android.saloon.processor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.android.saloon.database.DatabaseUtil;
import jp.co.weltalin.android.saloon.database.table.HistoryTable;
import jp.co.weltalin.android.saloon.provider.AssistSearchProvider;
import jp.co.weltalin.android.saloon.util.Logger;

public class StoreProcessor extends Processor {

    private static final int MAX_HISTORY_COUNT = 100;

    public StoreProcessor(Context context) {
        super(context);
    }

    @Override
    public void process(Bundle param) {
        String query;

        if (param == null) {
            query = "";
        } else {
            query = param.getString("jp.co.weltalin.android.saloon.intent.extra.QUERY", "");
        }

        // A null Bundle or an empty query extra stores nothing and sends no notification.
        if (!TextUtils.isEmpty(query)) {
            ContentResolver resolver = getContentResolver();

            // Trying update first keeps one row per query string: a repeated search only refreshes
            // its row, so no trimming is needed on that path.
            if (update(resolver, query)) {
                notify(resolver);
            } else if (insert(resolver, query)) {
                Cursor cursor = findAll(resolver);

                // A null cursor means the history could not be read, so the insert is still
                // notified but no rows are trimmed.
                if (cursor == null) {
                    notify(resolver);
                } else {
                    truncate(resolver, cursor);
                    DatabaseUtil.closeCursor(cursor);
                    notify(resolver);
                }
            }
        }
    }

    @Override
    public void cancel() {
        // not supported
        Logger.warn("This method is not supported");
    }

    private Cursor findAll(ContentResolver resolver) {
        final StringBuilder order = new StringBuilder();
        order.append("updated").append(" DESC ");

        // Ordering by updated descending puts the newest rows first, which truncate relies on when
        // it starts deleting at position 100.
        return resolver.query(AssistSearchProvider.getUriConfig(mContext).historyUri, HistoryTable.getColumns(), null,
                null, order.toString());
    }

    private boolean insert(ContentResolver resolver, String query) {
        final ContentValues values = HistoryTable.buildHistoryValues(query);
        final Uri uri = resolver.insert(AssistSearchProvider.getUriConfig(mContext).historyUri, values);

        return ContentUris.parseId(uri) != -1L;
    }

    private boolean update(ContentResolver resolver, String query) {
        final StringBuilder selection = new StringBuilder();
        selection.append("query").append(" = ? ");

        final ContentValues values = HistoryTable.buildHistoryValues(query);
        final String[] args = new String[] {
                query,
        };

        final int affected = resolver.update(AssistSearchProvider.getUriConfig(mContext).historyUri, values,
                selection.toString(), args);

        return affected != 0;
    }

    // Removes histories older than the MAX_HISTORY_COUNT-th newest entry
    private void truncate(ContentResolver resolver, Cursor cursor) {
        final int count = cursor.getCount();
        final int diff = MAX_HISTORY_COUNT - count;

        // Example: with 103 rows, diff is -3 and the cursor moves to position 100, the 101st
        // newest row. Positions 100, 101 and 102 are then deleted one by one, leaving the 100
        // newest. With 100 rows or fewer, nothing is deleted.
        if (diff < 0 && cursor.moveToPosition(MAX_HISTORY_COUNT)) {
            do {
                long target = HistoryTable.getId(cursor);

                if (target != -1L) {
                    delete(resolver, target);
                }
            } while (cursor.moveToNext());
        }
    }

    private void delete(ContentResolver resolver, long target) {
        final StringBuilder selection = new StringBuilder();
        selection.append("_id").append(" = ? ");

        final String[] args = new String[] {
                Long.toString(target),
        };

        resolver.delete(AssistSearchProvider.getUriConfig(mContext).historyUri, selection.toString(), args);
    }

    private void notify(ContentResolver resolver) {
        resolver.notifyChange(AssistSearchProvider.getUriConfig(mContext).rootUri, null);
    }
}
