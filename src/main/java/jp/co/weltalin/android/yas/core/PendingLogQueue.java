package jp.co.weltalin.android.yas.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * ログ保留バッファ: logs kept in memory while the app is in the foreground and no persistent buffer
 * could be opened; CoreLogger.flushLogs drains it under this object's lock.
 */
public class PendingLogQueue {
    public final Deque<LogEntry> entries = new ArrayDeque<>();
    /**
     * flushLogs keys the drained entries by id, so each entry gets its own id; they are never
     * written to the database.
     */
    public long lastId = 0;

    public synchronized void add(List<String> logs) {
        for (String log : logs) {
            LogEntry entry = new LogEntry(log, 0, System.currentTimeMillis());
            entry.id = ++lastId;
            entries.add(entry);
        }
    }
}
