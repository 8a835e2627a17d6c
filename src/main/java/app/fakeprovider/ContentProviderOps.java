package app.fakeprovider;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Query, delete, insert and update operations of a content store.
 */
public interface ContentProviderOps {

	/**
	 * Implementations may ignore any of these arguments.
	 */
	Cursor query(String[] projection, String selection, String[] sortOrder, String limit, String offset);

	int delete(String selection, String[] selectionArgs);

	long insert(ContentValues v);

	/**
	 * Returns how many of the given values were actually stored.
	 */
	int bulkInsert(ContentValues[] values);

	int update(ContentValues v, String selection, String[] selectionArgs);

}
