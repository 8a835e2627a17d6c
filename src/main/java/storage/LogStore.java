package storage;

import android.content.Context;

import jp.co.weltalin.android.yas.core.BufferHolder;

/**
 * The persistent log buffer of the YAS logger: opening it sets up the Room database behind
 * BufferHolder, closing it closes that database.
 */
public class LogStore {
    public LogStore(Context context) {
        BufferHolder.init(context);
    }

    public void close() {
        synchronized (BufferHolder.class) {
            if (BufferHolder.database != null) {
                BufferHolder.database.close();
            }
            BufferHolder.database = null;
            BufferHolder.logDao = null;
        }
    }
}
