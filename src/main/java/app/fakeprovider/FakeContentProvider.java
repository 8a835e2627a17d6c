/*
 * Keeps history rows in one static list that every instance shares, locking on that list for each
 * access. bulkInsert appends rows not already stored, query copies every row into an in-memory
 * cursor with the history table's columns, and delete either empties the list or removes rows
 * whose value in one named column equals a single argument.
 */
package app.fakeprovider;

import app.text.TextBuilders;

import jp.co.weltalin.android.saloon.database.table.HistoryTable;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FakeContentProvider implements ContentProviderOps {

	public static final List<ContentValues> rows = new ArrayList<>();
	/**
	 * The column names are joined as alternatives inside one group, so find() returns the first
	 * history column name that appears anywhere in a selection string.
	 */
	public static final Pattern columnPattern = Pattern.compile(TextBuilders.startBuilder("(").append(TextUtils.join("|", HistoryTable.getColumns())).append(")").toString());

	@Override
	public Cursor query(String[] projection, String selection, String[] sortOrder, String limit, String offset) {
		MatrixCursor c = new MatrixCursor(HistoryTable.getColumns());
		synchronized (rows) {
			for (ContentValues v : rows) {
				// RowBuilder.add fills columns left to right, so these four keys must stay in the
				// order HistoryTable.getColumns() returns.
				MatrixCursor.RowBuilder b = c.newRow();
				b.add(v.get("_id"));
				b.add(v.get("type"));
				b.add(v.get("query"));
				b.add(v.get("updated"));
			}
		}
		return c;
	}

	@Override
	public int delete(String selection, String[] selectionArgs) {
		// With no arguments, every row is removed whatever the selection says, and the count of
		// rows held before clearing is returned.
		if (selectionArgs == null || selectionArgs.length == 0) {
			synchronized (rows) {
				int size = rows.size();
				rows.clear();
				return size;
			}
		}

		int cnt = 0;
		// With exactly one argument, the column is the first column name found in the selection,
		// and each row's value is compared with the argument as a string. For example, selection
		// "<column> = ?" with argument "2" removes every row whose value there reads "2". If the
		// selection names no column or the argument is empty, nothing is removed.
		if (selectionArgs != null && selectionArgs.length == 1) {
			String column = null;
			if (!TextUtils.isEmpty(selection)) {
				Matcher matcher = columnPattern.matcher(selection);
				if (matcher.find())
					column = matcher.group();
			}
			String value = selectionArgs[0];
			if (TextUtils.isEmpty(column) || TextUtils.isEmpty(value))
				return cnt;

			synchronized (rows) {
				Iterator<ContentValues> iterator = rows.iterator();
				while (iterator.hasNext()) {
					ContentValues v = iterator.next();
					String actual = v.getAsString(column);
					if (TextUtils.equals(value, actual)) {
						iterator.remove();
						cnt++;
					}
				}
			}
			return cnt;
		}

		// Two or more arguments remove nothing.
		return cnt;
	}

	@Override
	public long insert(ContentValues v) {
		return -1;
	}

	@Override
	public int update(ContentValues v, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int bulkInsert(ContentValues[] values) {
		int cnt = 0;
		if (values == null || values.length == 0)
			return cnt;

		synchronized (rows) {
			for (ContentValues v : values) {
				// contains also sees rows added earlier in this loop, so equal values repeated
				// within one array are stored only once.
				if (v == null || rows.contains(v))
					continue;
				rows.add(v);
				cnt++;
			}
		}

		return cnt;
	}
}
