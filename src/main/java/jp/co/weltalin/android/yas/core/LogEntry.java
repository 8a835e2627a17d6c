/*
 * One row of the logs table: the text, the process state, the creation time in milliseconds, and
 * the row id.
 */
package jp.co.weltalin.android.yas.core;

public class LogEntry {

    /**
     * Stays 0 until set from the database. LogInsertAdapter turns 0 into NULL, so SQLite assigns a
     * new id.
     */
    public long id;

    public String log;

    public int processState;

    public long createdDate;

    public LogEntry(String log, int processState, long createdDate) {
        this.log = log;
        this.processState = processState;
        this.createdDate = createdDate;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id = ").append(id).append(", ");
        sb.append("log = ").append(log).append(", ");
        sb.append("mProcessState = ").append(processState).append(", ");
        sb.append("mCreatedDate = ").append(createdDate);
        return sb.toString();
    }
}
