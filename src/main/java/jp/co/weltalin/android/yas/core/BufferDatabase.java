/*
 * Room database for buffered logs, exposing a single DAO accessor.
 */
package jp.co.weltalin.android.yas.core;

import androidx.room.RoomDatabase;

/**
 * ログを保持するDatabase。
 */
public abstract class BufferDatabase extends RoomDatabase {
    public abstract AbstractDataStore getLogDao();
}
