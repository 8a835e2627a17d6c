/*
 * Writes each value into the wrapped ContentValues under the next column name for its type, so the
 * order of write calls decides which column gets which value.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import android.content.ContentValues;

import com.quabevik.aqua.launcher.model.dao.OutputRecord;

class ContentValuesRecord extends RecordIndexer implements OutputRecord {
    private final ContentValues values;

    public ContentValuesRecord(ContentValues values) {
        this.values = values;
    }

    public ContentValues getContentValues() {
        return values;
    }
    
    @Override
    public void writeBytes(byte[] bytes) {
        values.put(super.nextBlobColumnName(), bytes);
    }

    @Override
    public void writeInt(int value) {
        values.put(super.nextIntColumnName(), value);
    }

    @Override
    public void writeLong(long value) {
        // A long takes the next int column, so ints and longs share one counter: writeInt then
        // writeLong fill int columns 0 and 1.
        values.put(super.nextIntColumnName(), value);
    }

    @Override
    public void writeString(String value) {
        values.put(super.nextStringColumnName(), value);
    }
}
