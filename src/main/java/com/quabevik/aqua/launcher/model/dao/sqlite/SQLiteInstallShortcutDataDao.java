/*
 * Stores shortcut-install records in one SQLite table keyed by intent string. Each record's byte
 * payload goes to its own file in a storage directory, and the data column holds only that file's
 * name. add writes the payload file first and inserts the row only after the write succeeds;
 * delete reads the file name, removes the row, then removes the file; clear empties both the table
 * and the directory. The database handle comes from SQLiteTransactionManager and refresh can
 * replace it, so every query reads the current db field. All methods that read or change rows are
 * synchronized on the instance except count and dump.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.aqua.launcher.model.InstallShortcutData;
import com.quabevik.aqua.launcher.model.dao.InstallShortcutDataDao;
import com.quabevik.common.util.TimberLog;

import logging.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.effect.FileUtils2;

public class SQLiteInstallShortcutDataDao implements InstallShortcutDataDao, SQLiteDatabaseRefreshListener {

    public static final String TAG = "SQLiteInstallShortcutDataDao";

    public static final String TABLE = "install_shortcut_data";
    public static final String COLUMN_KEY_INTENT = "key_intent";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_DATE_UPDATED = "date_updated";
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE +
                                                  " (" +
                                                    COLUMN_KEY_INTENT + " TEXT PRIMARY KEY, " +
                                                    COLUMN_DATA + " TEXT, " +
                                                    COLUMN_DATE_UPDATED + " TEXT " +
                                                  ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE;

    /**
     * Subdirectory of the app's files directory that holds the payload files; getBlobStoragePath
     * joins it to the files directory.
     */
    private static final String BLOB_STORAGE_PATH = "install_shortcut_data_path";
    private static final String[] QUERY_COLUMNS = new String[] { SQLiteInstallShortcutDataDao.COLUMN_KEY_INTENT, SQLiteInstallShortcutDataDao.COLUMN_DATA, SQLiteInstallShortcutDataDao.COLUMN_DATE_UPDATED };
    /**
     * These indices are positions in QUERY_COLUMNS, so reordering that array means changing all
     * three constants with it.
     */
    private static final int QUERY_COLUMN_INDEX_KEY_INTENT = 0;
    private static final int QUERY_COLUMN_INDEX_DATA = 1;
    private static final int QUERY_COLUMN_INDEX_DATE_UPDATED = 2;

    private SQLiteDatabase db;
    private FileTransactionHelper fileTransactionHelper;

    public SQLiteInstallShortcutDataDao(Context context) {
        // db is still null at this point, so getDatabase always goes to onCreateDatabase here.
        db = getDatabase(context);
        fileTransactionHelper = createFileTransactionHelper(getBlobStoragePath(context));
    }

    private void deleteBlobFile(String fileName) {
        fileTransactionHelper.deleteFile(fileName);
    }

    /**
     * The argument is a bare file name as stored in the data column, resolved through the file
     * helper. Returns null when the helper gives no file or the file does not exist. Otherwise it
     * reads the whole file into an array sized by the file length, and an IOException is logged
     * and rethrown unchecked.
     */
    private byte[] getBlobDataFromPath(String path) {
        File file = getBlobFile(path);
        if (file == null || !file.exists())
            return null;

        try {
            InputStream fis = new FileInputStream(file);
            try {
                byte[] data = new byte[(int)file.length()];
                fis.read(data);
                return data;
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            throw new RuntimeException(e);
        }
    }

    private File getBlobFile(String fileName) {
        return fileTransactionHelper.getFile(fileName);
    }

    /**
     * Keeps drawing random UUID names until the helper returns a non-null file that does not exist
     * yet. It then creates that file empty so the name is claimed before any data is written.
     */
    private File getNewBlobFile() {
        File newfile;
        // 방어코드 현재 존재하는 파일과 충돌을 방지
        while (true) {
            newfile = fileTransactionHelper.getFile(UUID.randomUUID().toString());
            if (newfile != null && !newfile.exists()) {
                break;
            }
        }
        FileUtils2.createFile(newfile);
        return newfile;
    }

    private InstallShortcutData mapRow(Cursor cursor) {
        return mapRow(cursor, true);
    }

    /**
     * With includeData false the payload file is never opened and the item's data is left unset;
     * the listing method without data uses this to avoid file I/O.
     */
    private InstallShortcutData mapRow(Cursor cursor, boolean includeData) {
        InstallShortcutData item = new InstallShortcutData();
        item.setIntentString(cursor.getString(QUERY_COLUMN_INDEX_KEY_INTENT));
        if (includeData)
            item.setData(getBlobDataFromPath(cursor.getString(QUERY_COLUMN_INDEX_DATA)));
        item.setDateUpdated(cursor.getString(QUERY_COLUMN_INDEX_DATE_UPDATED));
        return item;
    }

	@Override
	public synchronized void add(InstallShortcutData installShortcutData) {
        // The payload is written before the row exists. If the write fails, the new file is
        // deleted and the exception is rethrown, so no row points at a partial file.
        File file = getNewBlobFile();
        byte[] data = installShortcutData.getData();
        try {
            FileUtils2.createFile(file);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            deleteBlobFile(file.getName());
            ErrorLogger.log(e);
            throw new RuntimeException(e);
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY_INTENT, installShortcutData.getIntentString());
        // Only the generated file name is stored, never the bytes; mapRow reads the file back
        // through getBlobDataFromPath.
        values.put(COLUMN_DATA, file.getName());
        values.put(COLUMN_DATE_UPDATED, installShortcutData.getDateUpdated());
        db.insert(TABLE, null, values);
	}

	@Override
	public synchronized void clear() {
		// Rows are removed first, then every file name the helper lists in the storage directory,
		// including files that no row points to.
		db.delete(TABLE, null, null);
        for (String name : fileTransactionHelper.listFilesNames()) {
            fileTransactionHelper.deleteFile(name);
        }
	}

    @Override
    public int count() {
        String[] columns = new String[] { "count(*)" };
        Cursor cursor = db.query(TABLE, columns, null, null, null, null, null);
        try {
            // An empty cursor yields 0 instead of reading a missing row.
            if (!cursor.moveToNext())
                return 0;
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    public FileTransactionHelper createFileTransactionHelper(String blobStoragePath) {
        return new FileTransactionHelper(blobStoragePath);
    }

	@Override
	public synchronized boolean delete(String intentString) {
		String[] args = new String[] { intentString };
        String fileName = null;

		// The file name must be read before the row is deleted, because it exists only in that
		// row.
		Cursor c = db.query(TABLE, QUERY_COLUMNS, COLUMN_KEY_INTENT +"=?", args, null, null, null);
		try {
			if (c.moveToNext())
                fileName = c.getString(QUERY_COLUMN_INDEX_DATA);
		} finally {
			c.close();
		}

		boolean isDeleted = (db.delete(TABLE, COLUMN_KEY_INTENT + "=?", args) > 0);
        // The file is removed only when a row was actually deleted and it named a file.
        if (isDeleted && fileName != null)
            deleteBlobFile(fileName);
		return isDeleted;
	}

	/**
	 * Logs a header of column names, then each row as comma-separated raw values, so the data
	 * column shows file names. A failing cell is logged and skipped, and the method is not
	 * synchronized.
	 */
	public void dump() {

		TimberLog.d(TAG, "==========start dump");

		Cursor c = db.query(TABLE, null, null, null, null, null, null);
		if (c == null)
			return;

		int count = c.getColumnCount();
		String dumpString = "";
		for (int i=0; i<count; i++) {
			dumpString += c.getColumnName(i);
			if (i != count-1)
				dumpString += ",";
		}
		TimberLog.d(TAG, dumpString);

		while (c.moveToNext()) {
			dumpString = "";
			for (int i=0; i<count; i++) {
				try {
					dumpString += c.getString(i);
					if (i != count-1)
						dumpString += ",";
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
			TimberLog.d(TAG, dumpString);
		}

		c.close();

		TimberLog.d(TAG, "==========end dump");
	}

	@Override
	public synchronized List<InstallShortcutData> findAllOrderByDateUpdated() {
		List<InstallShortcutData> list = new ArrayList<>();

		// date_updated is a TEXT column, so ordering is by string comparison; for example "10"
		// sorts before "9".
		Cursor c = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, COLUMN_DATE_UPDATED + " asc");

		try {
			while (c.moveToNext()) {
				list.add(mapRow(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

    @Override
    public synchronized List<InstallShortcutData> findAllOrderByDateUpdatedWithoutData() {
        List<InstallShortcutData> list = new ArrayList<>();

        Cursor c = db.query(TABLE, QUERY_COLUMNS, null, null, null, null, COLUMN_DATE_UPDATED + " asc");

        try {
            while (c.moveToNext()) {
                list.add(mapRow(c, false));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public String getBlobStoragePath(Context context) {
        File blobDirectory = new File(context.getFilesDir(), BLOB_STORAGE_PATH);
        return blobDirectory.getAbsolutePath();
    }

    /**
     * Returns the current handle if one is set; otherwise it asks the transaction manager for one,
     * passing this instance.
     */
    public SQLiteDatabase getDatabase(Context context) {
        if (db == null)
            return onCreateDatabase(context);
        return db;
    }

	@Override
	public synchronized boolean isExist(String intentString) {
		String[] args = new String[] { intentString };
		Cursor c = db.query(TABLE, QUERY_COLUMNS, COLUMN_KEY_INTENT +"=?", args, null, null, null);

		try {
			// True when at least one row has this intent string; the cursor is closed before the
			// result is returned.
			return c.moveToNext();
		} finally {
			c.close();
		}
	}

    public SQLiteDatabase onCreateDatabase(Context context) {
        return SQLiteTransactionManager.getInstance(context).getDatabase(this);
    }

    @Override
    public void refresh(SQLiteDatabase database) {
        db = database;
    }

    @Override
	public synchronized void updateDateUpdated(String intentString, String dateUpdated) {
		String[] args = new String[] {intentString};
		ContentValues values = new ContentValues();
		values.put(COLUMN_DATE_UPDATED, dateUpdated);
		// Changes only the date column; when no row matches, nothing happens.
		db.update(TABLE, values, COLUMN_KEY_INTENT + "=?", args);
	}
}
