/*
 * Holds the process-wide Room database and its DAO. init creates them once, and LogRepository
 * reads the DAO while holding the same class lock.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

import androidx.room.Room;

/**
 * ログ保存のための内部クラス
 */
public class BufferHolder {
    public static AbstractDataStore logDao;
    public static BufferDatabase database;

    /**
     * Roomのインスタンスを初期化する。
     * @param context Context
     */
    public static synchronized void init(Context context) {
        Context appContext = context;

        // A null context returns silently, leaving both fields null, so later readers find no DAO.
        if (appContext == null) {
            return;
        }

        // Repeat calls do nothing, so the "yasbuffer" database is built at most once.
        if (database != null) {
            return;
        }

        database = Room
                .databaseBuilder(
                        appContext, BufferDatabase.class, "yasbuffer")
                .build();

        logDao = database.getLogDao();

    }
}
