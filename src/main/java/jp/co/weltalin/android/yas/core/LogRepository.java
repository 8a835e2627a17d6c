/*
 * Wraps raw log strings as new entries and inserts them through the DAO held by BufferHolder,
 * returning their row ids.
 */
package jp.co.weltalin.android.yas.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import storage.LogStore;

public class LogRepository {
    public LogStore store;

    public List<Long> insertLogs(List<String> rawLogs) {
        Objects.requireNonNull(store);

        List<LogEntry> logEntries = new ArrayList<>();

        for (String rawLog : rawLogs) {
            // Each entry starts at process state 0, with its own timestamp read inside the loop.
            logEntries.add(new LogEntry(rawLog, 0, System.currentTimeMillis()));
        }

        List<Long> logIds = null;

        // Empty input returns an empty list without touching the database.
        if (logEntries.size() == 0) {
            logIds = new ArrayList<>();
            return logIds;
        }

        // Uses the same monitor as BufferHolder.init, so this waits for a running init. If no DAO
        // exists, the method returns null.
        synchronized (BufferHolder.class) {
            AbstractDataStore store = BufferHolder.logDao;
            if (store != null) {
                logIds = store.filter(logEntries);
            }
        }
        return logIds;
    }
}
