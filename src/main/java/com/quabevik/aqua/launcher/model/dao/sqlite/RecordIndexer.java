/*
 * Keeps three independent counters, for int, string and blob columns, and turns the next value of
 * one into a column name through SQLiteItemDao; subclasses read, write or record one column per
 * call this way.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import com.quabevik.aqua.launcher.model.dao.SkippableRecord;

class RecordIndexer implements SkippableRecord {
    private int intIndex, stringIndex, blobIndex;
    
    public RecordIndexer() {
        resetIndices();
    }
    
    public String nextBlobColumnName() {
        return SQLiteItemDao.getBlobColumnName(nextBlobIndex());
    }
    
    public int nextBlobIndex() {
        // Post-increment, so the first call returns 0. For example skipInt, skipString, then
        // nextIntColumnName use int 0, string 0, then int 1.
        return blobIndex++;
    }

    public String nextIntColumnName() {
        return SQLiteItemDao.getIntColumnName(nextIntIndex());
    }
    
    public int nextIntIndex() {
        return intIndex++;
    }
    
    public String nextStringColumnName() {
        return SQLiteItemDao.getStringColumnName(nextStringIndex());
    }
    
    public int nextStringIndex() {
        return stringIndex++;
    }
    
    public void resetIndices() {
        intIndex = 0;
        stringIndex = 0;
        blobIndex = 0;
    }
    
    public void skipBytes() {
        nextBlobIndex();
    }

    public void skipInt() {
        nextIntIndex();
    }

    public void skipLong() {
        nextIntIndex();
    }

    public void skipString() {
        nextStringIndex();
    }
}
