package com.quabevik.aqua.launcher.model.dao;

/**
 * A stored record read field by field, in the order the fields were written.
 */
public interface InputRecord extends SkippableRecord {
    byte[] readBytes();

    int readInt();

    long readLong();

    String readString();
}
