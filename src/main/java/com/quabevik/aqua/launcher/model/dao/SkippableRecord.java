package com.quabevik.aqua.launcher.model.dao;

/**
 * A record walked field by field; a skip moves past one field of that type.
 */
public interface SkippableRecord {
    void skipBytes();

    void skipInt();

    void skipLong();

    void skipString();
}
