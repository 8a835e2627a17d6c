package com.quabevik.aqua.launcher.model.dao;

/**
 * A record to store, written field by field; skipped fields keep their stored values.
 */
public interface OutputRecord extends SkippableRecord {
    void writeBytes(byte[] bytes);

    void writeInt(int value);

    void writeLong(long value);

    void writeString(String value);
}
