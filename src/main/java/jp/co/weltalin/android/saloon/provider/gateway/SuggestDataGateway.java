/*
 * Keeps suggestion rows in a process-wide in-memory list instead of a database, behind the same
 * gateway interface. Batch insert appends rows that are not already held, and find copies every
 * held row into a MatrixCursor. delete either clears the list or removes the rows whose value in
 * one column equals a single argument. Single insert and update only log a warning. All access to
 * the list is synchronized on the list itself, so every instance shares both the data and the
 * lock.
 */
package jp.co.weltalin.android.saloon.provider.gateway;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.saloon.database.table.HistoryTable;
import jp.co.weltalin.android.saloon.util.Logger;

/**
 * サジェストのデータをメモリに保存・削除・検索を行う。
 */
public class SuggestDataGateway implements DataGateway {

    /**
     * Static, so every instance reads and writes the same rows; the list is also the monitor for
     * all access.
     */
    private static final List<ContentValues> sContainer = new ArrayList<ContentValues>();

    /**
     * Built once at class load from HistoryTable's columns and used to pick the column a selection
     * refers to.
     */
    private static final Pattern sColumnPatterns = buildColumnPattern();

    @Override
    public Cursor find(String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        // The cursor takes HistoryTable's columns, while each row adds _id, type, query and
        // updated in that order, so the values fit only if the columns come in that order.
        // Projection, selection, sort order and limit are not applied: every held row is returned
        // in insertion order.
        MatrixCursor cursor = new MatrixCursor(HistoryTable.getColumns());
        synchronized (sContainer) {
            for (ContentValues values : sContainer) {
                cursor.newRow()
                        .add(values.get("_id"))
                        .add(values.get("type"))
                        .add(values.get("query"))
                        .add(values.get("updated"));
            }
        }
        return cursor;
    }

    @Override
    public long insert(ContentValues values) {
        Logger.warn("This method is not supported");
        return -1;
    }

    @Override
    public int insert(ContentValues[] values) {
        int numberOfInsert;
        if ((values == null) || (values.length == 0)) {
            return 0;
        }
        numberOfInsert = 0;
        synchronized (sContainer) {
            for (ContentValues value : values) {
                if (value == null) {
                    continue;
                }
                // contains relies on ContentValues.equals, which compares the held key-value
                // pairs, so a row equal to one already held is skipped even when it is a different
                // object. Example: inserting [a, null, a] stores a once and returns 1.
                if (sContainer.contains(value)) {
                    continue;
                }
                sContainer.add(value);
                numberOfInsert++;
            }
        }
        return numberOfInsert;
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        Logger.warn("This method is not supported");
        return 0;
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        int deletedNumber;
        // No arguments means that everything is deleted, whatever the selection says.
        if ((selectionArgs == null) || (selectionArgs.length == 0)) {
            deletedNumber = clear();
        } else if (selectionArgs.length == 1) {
            // Example: a selection of "query = ?" with args ["foo"]. If query is among
            // HistoryTable's columns, it is matched and every row whose query is "foo" is removed.
            // If no column name appears in the selection, column is null and nothing is deleted.
            String column = matchColumn(selection);
            deletedNumber = delete(column, selectionArgs[0]);
        } else {
            deletedNumber = 0;
            Logger.warn("Unsupported argument length:%d", selectionArgs.length);
        }
        return deletedNumber;
    }

    /**
     * Removes entries through the iterator so the list is not modified behind the loop.
     * getAsString turns stored values into strings, so a numeric 5 matches the argument "5". An
     * empty column or value deletes nothing.
     */
    private static int delete(final String column, final String value) {
        int deletedNumber = 0;
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(value)) {
            return deletedNumber;
        }
        synchronized (sContainer) {
            Iterator<ContentValues> iterator = sContainer.iterator();
            while (iterator.hasNext()) {
                ContentValues values = iterator.next();
                String fetchedValue = values.getAsString(column);
                if (TextUtils.equals(value, fetchedValue)) {
                    iterator.remove();
                    deletedNumber++;
                }
            }
        }
        return deletedNumber;
    }

    /**
     * Reads the size and clears the list under one lock, so the count equals the rows actually
     * removed.
     */
    private static int clear() {
        synchronized (sContainer) {
            int size = sContainer.size();
            sContainer.clear();
            return size;
        }
    }

    private static final Pattern buildColumnPattern() {
        String[] columns = HistoryTable.getColumns();
        // An alternation of the column names with no word boundaries, so a name inside a longer
        // word also matches. find returns the leftmost occurrence in the selection, and at the
        // same position the column that comes earlier in getColumns order wins.
        return Pattern.compile("(" + TextUtils.join("|", columns) + ")");
    }

    private static String matchColumn(String selection) {
        String matched = null;
        if (!TextUtils.isEmpty(selection)) {
            Matcher matcher = sColumnPatterns.matcher(selection);
            if (matcher.find()) {
                matched = matcher.group();
            }
        }
        return matched;
    }

}
