/*
 * Declares the storage operations a data source offers: a cursor query with projection, selection,
 * sort order and limit, single and batch inserts, and selection-based update and delete, each
 * allowed to throw.
 */
package jp.co.weltalin.android.saloon.provider.gateway;

import android.content.ContentValues;
import android.database.Cursor;

public interface DataGateway {

    public Cursor find(String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) throws Exception;

    public long insert(ContentValues values) throws Exception;

    public int insert(ContentValues[] values) throws Exception;

    public int update(ContentValues values, String selection, String[] selectionArgs) throws Exception;

    public int delete(String selection, String[] selectionArgs) throws Exception;

}
