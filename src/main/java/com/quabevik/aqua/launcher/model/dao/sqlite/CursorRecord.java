/*
 * Reads one cursor row in the column order set by the inherited counters: each read takes the next
 * column name for its type, looks up its index in the cursor, and reads that column. Reads must
 * follow the same type order used when the row was written. Byte values are kept outside the row:
 * the blob column holds a file name, which is resolved through FileTransactionHelper and read from
 * disk.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.database.Cursor;

import com.quabevik.aqua.launcher.model.dao.InputRecord;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class CursorRecord extends RecordIndexer implements InputRecord {
    private final Cursor cursor;
    private final FileTransactionHelper fileTransactionHelper;

    public CursorRecord(Cursor cursor, FileTransactionHelper fileTransactionHelper) {
        this.cursor = cursor;
        this.fileTransactionHelper = fileTransactionHelper;
    }

    /**
     * getColumnIndex returns -1 when the cursor has no column with that name.
     */
    private int nextBlobColumnIndex() {
        final String name = super.nextBlobColumnName();
        return cursor.getColumnIndex(name);
    }

    private int nextIntColumnIndex() {
        final String name = super.nextIntColumnName();
        return cursor.getColumnIndex(name);
    }

    private int nextStringColumnIndex() {
        final String name = super.nextStringColumnName();
        return cursor.getColumnIndex(name);
    }
    
    public Cursor getCursor() {
        return cursor;
    }
    
    @Override
    public byte[] readBytes() {
        String fileName = cursor.getString(nextBlobColumnIndex());
        if (fileName == null) {
			return null;
		}
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            File inputFile = fileTransactionHelper.getFile(fileName);
            InputStream input = new BufferedInputStream(new FileInputStream(inputFile));
            try {
                byte[] tempBuffer = new byte[1024];
                int size = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream; the finally
                // block closes the stream even when a read fails.
                while ((size = input.read(tempBuffer)) > 0) {
                    output.write(tempBuffer, 0, size);
                }
                return output.toByteArray();
            } finally {
                input.close();
            }
        } catch (IOException e) {
        }
        // Reached when the file cannot be opened or read; the IOException is dropped and null is
        // returned, the same result as a null file name.
        return null;
    }

    @Override
    public int readInt() {
        return cursor.getInt(nextIntColumnIndex());
    }

    @Override
    public long readLong() {
        return cursor.getLong(nextIntColumnIndex());
    }
    
    @Override
    public String readString() {
        return cursor.getString(nextStringColumnIndex());
    }
}
