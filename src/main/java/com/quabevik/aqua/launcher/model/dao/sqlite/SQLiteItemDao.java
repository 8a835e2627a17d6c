/*
 * Persists items of many classes in one wide "items" table. Each row has an autoincrement id, a
 * discriminator that selects the item's mapper, and generic numbered integer, text and blob
 * columns. At construction it asks every mapper's property mappers which columns they use and
 * records this per discriminator and property, so queries can turn property names into column
 * names. Blob values are not kept in the table: update writes each one to a file named from the
 * row id and column and stores the file name, and the file helper's begin, commit and rollback
 * follow the SQLite transaction callbacks. Reads go through RecordSetImpl, which wraps a cursor
 * and one reusable CursorRecord.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.dao.BaseItemDao;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.ItemMapper;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;
import com.quabevik.common.util.TimberLog;

import logging.ErrorLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SQLiteItemDao
    extends BaseItemDao
    implements SQLiteTransactionListener, SQLiteDatabaseRefreshListener {

    private static final String TAG = "SQLiteItemDao";

    public static final String TABLE = "items";
    public static final String ID_COLUMN_NAME = "_id";
    public static final String DISCRIMINATOR_COLUMN_NAME = "dtype";
    public static final int INT_COLUMN_COUNT_UNDER_THAN_22 = 20;
    public static final int STRING_COLUMN_COUNT_UNDER_THAN_22 = 20;
    /**
     * The create statement uses these counts, giving 40 integer, 40 text and 12 blob columns in
     * total.
     */
    public static final int INT_COLUMN_COUNT = 40;
    public static final int STRING_COLUMN_COUNT = 40;
    public static final int BLOB_COLUMN_COUNT_UNDER_THAN_22 = 4;
    public static final int BLOB_COLUMN_COUNT = 12;
    public static final String INT_COLUMN_PREFIX = "I";
    public static final String STRING_COLUMN_PREFIX = "S";
    public static final String BLOB_COLUMN_PREFIX = "B";

    public static final String SQL_CREATE_TABLE;

    static {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TABLE);
        sql.append(" (");
        sql.append(ID_COLUMN_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        sql.append(", ").append(DISCRIMINATOR_COLUMN_NAME).append(" INTEGER");

        int totalIntColumnCount = INT_COLUMN_COUNT;
        for (int i = 0; i < totalIntColumnCount; i++) {
            sql.append(", ").append(getIntColumnName(i)).append(" INTEGER");
        }
        int totalStringColumnCount = STRING_COLUMN_COUNT;
        for (int i = 0; i < totalStringColumnCount; i++) {
            sql.append(", ").append(getStringColumnName(i)).append(" TEXT");
        }
        int totalBlobColumnCount = BLOB_COLUMN_COUNT;
        for (int i = 0; i < totalBlobColumnCount; i++) {
            sql.append(", ").append(getBlobColumnName(i)).append(" TEXT");
        }

        sql.append(")");

        SQL_CREATE_TABLE = sql.toString();
    }

    /**
     * Map key pairing a discriminator with a property name. Two keys are equal only when the
     * discriminators match and the property names are non-null and equal. hashCode dereferences
     * propertyName, so a key stored in a hash map needs a non-null name.
     */
    public static class ColumnKey {
        public int discriminator;
        public String propertyName;

        public ColumnKey(int discriminator, String propertyName) {
            this.discriminator = discriminator;
            this.propertyName = propertyName;
        }

        public int getDiscriminator() { return discriminator; }
        public String getPropertyName() { return propertyName; }

        @Override
        public boolean equals(Object object) {
            if (object != null && object instanceof ColumnKey) {
                if (object == this)
                    return true;

                ColumnKey columnKey = (ColumnKey) object;
                return (discriminator == columnKey.discriminator &&
                        propertyName != null && propertyName.equals(columnKey.propertyName));
            }
            return false;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + discriminator;
            return prime * result + propertyName.hashCode();
        }
    }

    private SQLiteDatabase db;
    /**
     * For each discriminator and property pair, the column names that property occupies; simple
     * properties map to a one-element array.
     */
    private final Map<ColumnKey, String[]> columnNameMappings = new HashMap<ColumnKey, String[]>();
    private final FileTransactionHelper fileTransactionHelper;
    private final String blobStoragePath;

    public static String getIntColumnName(int index) {
        return INT_COLUMN_PREFIX + index;
    }

    public static String getStringColumnName(int index) {
        return STRING_COLUMN_PREFIX + index;
    }

    public static String getBlobColumnName(int index) {
        return BLOB_COLUMN_PREFIX + index;
    }

    public SQLiteItemDao(Context context, ApplicationDataCache applicationDataCache) {
        super(context, applicationDataCache);
        db = getDatabase(context);
        blobStoragePath = getBlobStoragePath();
        fileTransactionHelper = createFileTransactionHelper(blobStoragePath);
        buildColumnNameMappings();
    }

    /**
     * For each mapper, the recorder's indices are reset and the mappers reached by traverseMappers
     * from its item class are visited. Each property mapper's skip is run against the recorder to
     * capture the columns that property uses. Mappings are filed under the outer mapper's
     * discriminator, so one property can map differently for different item classes.
     */
    private void buildColumnNameMappings() {

        ColumnNameRecorder recorder = new ColumnNameRecorder();

        for (final ItemMapper mapper : mappers) {
            recorder.resetIndices();

            final int discriminator = mapper.getDiscriminator();
            mappers.traverseMappers(mapper.getItemClass(), visitedMapper -> {

                for (PropertyMapper propertyMapper : visitedMapper.getProperyMappers()) {
                    recorder.clearColumnNames();
                    propertyMapper.skip(recorder);

                    String propertyName = propertyMapper.getPropertyName();
                    ColumnKey key = new ColumnKey(discriminator, propertyName);
                    // If the same property is reached more than once for a discriminator, the
                    // first recorded columns are kept.
                    if (columnNameMappings.containsKey(key))
                        continue;

                    String[] columnNames = new String[recorder.getColumnNames().size()];
                    recorder.getColumnNames().toArray(columnNames);
                    columnNameMappings.put(key, columnNames);
                }
            });
        }
    }

    /**
     * Resolves a property to exactly one column for WHERE and ORDER BY clauses. It throws when the
     * property is unknown for that discriminator, or when the property spans more than one column.
     */
    private String findSingleColumnName(int discriminator, String propertyName) {
        String[] columnNames = columnNameMappings.get(new ColumnKey(discriminator, propertyName));
        if (columnNames == null)
            throw new IllegalArgumentException("Cannot find columnName for propertyName : " + propertyName);

        if (columnNames.length != 1)
            throw new IllegalArgumentException("Must not use complex property : " + propertyName);

        return columnNames[0];
    }

    /**
     * Deletes every row, then every file the helper lists, outside any transaction started here.
     */
    @Override
    public void clear() {
        db.delete(TABLE, null, null);
        for (String name : fileTransactionHelper.listFilesNames()) {
            fileTransactionHelper.deleteFile(name);
        }
    }

    public FileTransactionHelper createFileTransactionHelper(String blobStoragePath) {
        return new FileTransactionHelper(blobStoragePath);
    }

    @Override
    public void delete(long id) {
        // The id is a long concatenated directly into the clause, so it needs no quoting.
        String where = ID_COLUMN_NAME + "=" + id;
        Cursor cursor = db.query(TABLE, null, where, null, null, null, null);
        if (cursor.moveToNext()) {
            // Only blob columns start with the "B" prefix among _id, dtype and the I, S and B
            // columns. Every non-null value found there is a file name, and those files are
            // deleted before the row.
            for (String columnName : cursor.getColumnNames()) {
                if (!columnName.startsWith(BLOB_COLUMN_PREFIX))
                    continue;

                int columnIndex = cursor.getColumnIndex(columnName);
                String fileName = cursor.getString(columnIndex);
                if (fileName != null)
                    fileTransactionHelper.deleteFile(fileName);
            }
        }
        cursor.close();
        db.delete(TABLE, where, null);
    }

    /**
     * Like a raw dump, but the header shows which properties use each column, and dtype values
     * print as the mapped item class name.
     */
    public void dump() {

        TimberLog.d(TAG, "==========start dump");

        Cursor c = db.query(TABLE, null, null, null, null, null, null);
        if (c == null)
            return;

        int count = c.getColumnCount();
        String dumpString = "";
        for (int i=0; i<count; i++) {
            dumpString += getColumnPropertyName(c.getColumnName(i));
            if (i != count-1)
                dumpString += ",";
        }
        TimberLog.d(TAG, dumpString);

        while (c.moveToNext()) {
            dumpString = "";
            for (int i=0; i<count; i++) {
                try {
                    if (c.getColumnName(i).equals(DISCRIMINATOR_COLUMN_NAME)) {
                        dumpString += getClassName(c.getInt(i));
                    } else {
                        dumpString += c.getString(i);
                    }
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

    /**
     * Joins one "[discriminator@property]" label for each mapping that uses the column, separated
     * by "/" with the trailing slash removed. For example, if I3 is used by property x of
     * discriminator 2 and property y of discriminator 5, the result is "[2@x]/[5@y]" in HashMap
     * iteration order. An unmapped column name is returned unchanged.
     */
    private String getColumnPropertyName(String columnName) {
        String result = "";
        for (ColumnKey key : columnNameMappings.keySet()) {
            String[] columnNames = columnNameMappings.get(key);
            for (String name : columnNames) {
                if (name.equals(columnName)) {
                    result = result + String.format("[%s@%s]", key.getDiscriminator(), key.getPropertyName()) + "/";
                }
            }
        }
        if (!result.isEmpty())
            columnName = result;
        if (columnName.endsWith("/"))
            return columnName.substring(0, columnName.length()-1);

        return columnName;
    }

    /**
     * Blob files sit directly in the app's files directory, which is also the directory clear
     * lists and empties.
     */
    public String getBlobStoragePath() {
        File blobDirectory = getContext().getFilesDir();
        return blobDirectory.getAbsolutePath();
    }

    public String getClassName(int discriminator) {
        return mappers.getMapperForDiscriminator(discriminator).getItemClass().getName();
    }

    public Map<ColumnKey, String[]> getColumnNameMappings() {
        return columnNameMappings;
    }

    public SQLiteDatabase getDatabase(Context context) {
        if (db == null)
            return onCreateDatabase(context);
        return db;
    }

    @Override
    public long insert(int discriminator, OutputRecord record) {
        ContentValues values = new ContentValues();
        values.put(DISCRIMINATOR_COLUMN_NAME, discriminator);

        long id;
        db.beginTransaction();
        try {
            id = db.insert(SQLiteItemDao.TABLE, null, values);
            update(id, record);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    @Override
    public OutputRecord newOutputRecord() {
        return new ContentValuesRecord(new ContentValues());
    }

    @Override
    public void onBegin() {
        fileTransactionHelper.begin();
    }

    @Override
    public void onCommit() {
        fileTransactionHelper.commit();
    }

    /**
     * Registers this instance as a transaction listener before taking the handle, so onBegin,
     * onCommit and onRollback can drive the file helper alongside the database.
     */
    public SQLiteDatabase onCreateDatabase(Context context) {
        SQLiteTransactionManager transactionManager = SQLiteTransactionManager.getInstance(context);
        transactionManager.addTransactionListener(this);
        return transactionManager.getDatabase(this);
    }

    @Override
    public void onRollback() {
        fileTransactionHelper.rollback();
    }

    /**
     * Joins the id, discriminator and each equality constraint with AND; an empty result selects
     * all rows. Property names are resolved with the given discriminator, or with AbsItem's
     * discriminator when none is given. For example, id 7, discriminator 3 and {title: "Bob's"}
     * give "_id=7 AND dtype=3 AND <title column>='Bob''s'". equalConstraints is iterated, so it
     * must not be null.
     */
    @Override
    public RecordSet openRecordSet(Long id, Integer discriminator, java.util.Map<String, String> equalConstraints,
                                    String orderByProperty, boolean orderByAscending) {

        StringBuilder selection = new StringBuilder();

        if (id != null) {
            selection.append(SQLiteItemDao.ID_COLUMN_NAME);
            selection.append("=");
            selection.append(id);
        }

        if (discriminator != null) {
            if (selection.length() > 0)
                selection.append(" AND ");
            selection.append(SQLiteItemDao.DISCRIMINATOR_COLUMN_NAME);
            selection.append("=");
            selection.append(discriminator);
        }

        for (Map.Entry<String, String> entry : equalConstraints.entrySet()) {

            String propertyName = entry.getKey();
            String propertyValue = entry.getValue();

            int itemDiscriminator = discriminator != null ? discriminator : mappers.getDiscriminatorForClass(AbsItem.class);

            String columnName = findSingleColumnName(itemDiscriminator, propertyName);
            if (selection.length() > 0)
                selection.append(" AND ");

            // single quotes are doubled so the value stays inside the SQL string literal
            String escapedValue = String.valueOf(propertyValue).replace("'", "''");
            selection.append(columnName).append("='").append(escapedValue).append("'");
        }

        String orderBy = null;
        if (orderByProperty != null) {

            int itemDiscriminator = discriminator != null ? discriminator : mappers.getDiscriminatorForClass(AbsItem.class);

            // The order column is resolved the same way, so sorting on a multi-column property
            // throws.
            StringBuilder order = new StringBuilder(findSingleColumnName(itemDiscriminator, orderByProperty));
            if (orderByAscending) {
                order.append(" ASC");
            } else {
                order.append(" DESC");
            }
            orderBy = order.toString();
        }

        return new RecordSetImpl(selection.toString(), orderBy);
    }

    @Override
    public void refresh(SQLiteDatabase database) {
        db = database;
    }

    /**
     * For each blob column in the record, the file name is fixed per row and column; for example,
     * id 12 and column B3 give "b_12_B3". The old file is deleted and a new one registered, and
     * the column is set to null until the bytes are written, then to the file name. Other columns
     * pass through unchanged. The record's ContentValues are changed in place.
     */
    @Override
    public void update(long id, OutputRecord record) {

        String where = ID_COLUMN_NAME + "=" + id;
        ContentValues values = ((ContentValuesRecord) record).getContentValues();
        for (String columnName : values.keySet()) {
            if (columnName.startsWith(BLOB_COLUMN_PREFIX)) {
                String fileName = "b_" + id + "_" + columnName;
                fileTransactionHelper.deleteFile(fileName);

                File file = fileTransactionHelper.addNewFile(fileName);
                byte[] blob = values.getAsByteArray(columnName);
                // A failed write throws; a null blob leaves the column null with an empty file
                // registered.
                values.putNull(columnName);

                if (blob != null) {
                    OutputStream out = null;
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        out.write(blob);
                        out.close();
                        values.put(columnName, fileName);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
        try {
            db.update(TABLE, values, where, null);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same "b_" text that update puts in front of blob file names.
     */
    public static final String BLOB_FILENAME_PREFIX = "b_";

    /**
     * Runs a query for all columns when constructed, using the outer DAO's current db and file
     * helper; the caller must call close to release the cursor. getId and getDiscriminator read
     * the cursor's current row, so they are valid only after next.
     */
    public class RecordSetImpl implements RecordSet {

        public final Cursor cursor;
        public final CursorRecord record;
        public final int idColumnIndex;
        public final int discriminatorColumnIndex;

        public RecordSetImpl(String selection, String orderBy) {
            this.cursor = db.query(TABLE, null, selection, null, null, null, orderBy);
            this.record = new CursorRecord(cursor, fileTransactionHelper);
            this.idColumnIndex = cursor.getColumnIndex(ID_COLUMN_NAME);
            this.discriminatorColumnIndex = cursor.getColumnIndex(DISCRIMINATOR_COLUMN_NAME);
        }

        @Override
        public void close() {
            cursor.close();
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public int getDiscriminator() {
            return cursor.getInt(discriminatorColumnIndex);
        }

        @Override
        public long getId() {
            return cursor.getLong(idColumnIndex);
        }

        /**
         * The cursor starts at position -1, so with 3 rows hasNext is true at positions -1, 0 and
         * 1, and false at 2.
         */
        @Override
        public boolean hasNext() {
            return (cursor.getPosition() + 1) < cursor.getCount();
        }

        /**
         * Returns the same CursorRecord each time, so data from an earlier row is not kept. Its
         * indices are reset so reading starts over for the new row.
         */
        @Override
        public InputRecord next() {
            cursor.moveToNext();
            record.resetIndices();
            return record;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
