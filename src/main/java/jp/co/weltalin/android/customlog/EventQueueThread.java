/*
 * Consumer loop for one EventBuffer: it waits on the queue with a timeout, persists each real
 * event, and calls manager.sendLogs when the flush interval has elapsed online or when the buffer
 * is full. An empty poll or a DUMMY event, which clear() offers to wake the loop, only sends if
 * events are pending and the idle limits have passed. Any Throwable ends the loop, clears the
 * buffer and drops the manager's queue reference.
 */
package jp.co.weltalin.android.customlog;

public class EventQueueThread implements Runnable {

    public final EventBuffer buffer;
    public long timeoutSeconds;
    public long idleTimeoutSeconds;

    public EventQueueThread(EventBuffer buf) {
        this.buffer = buf;
        // The interval is read once here, so later changes to flushIntervalSeconds do not reach a
        // running thread.
        timeoutSeconds = buf.manager.flushIntervalSeconds;
        idleTimeoutSeconds = 60;
    }

    @Override
    public void run() {
        try {
            CustomLogEvent e = null;
            while (buffer.running) {
                // settings_flushIntervalSeconds秒経っても何もログが来なければ空打ちする
                try {
                    // Timeouts under one second are raised to 1000 ms; for example, an interval of
                    // 0 polls every second.
                    e = buffer.queue.poll(timeoutSeconds >= 1 ? (timeoutSeconds * 1000) : 1000, buffer.pollTimeUnit);
                } catch (Exception ex) {
                    e = null;
                    CustomLogUtils.logError(CustomLogUtils.getStackTraceString(ex));
                }

                if (e == null || e.eventType == CustomLogEvent.EventType.DUMMY) {
                    // An idle send needs both 60 seconds and the configured interval since the
                    // last send, so in effect the larger of the two.
                    if (buffer.hasPendingFlush &&
                            EventBuffer.isFlushIntervalElapsed(buffer, idleTimeoutSeconds) &&
                            EventBuffer.isFlushIntervalElapsed(buffer, timeoutSeconds)) {
                        buffer.manager.sendLogs();
                    }
                } else {
                    buffer.persist(e);
                    if (buffer.manager.isNetworkAvailable() &&
                            EventBuffer.isFlushIntervalElapsed(buffer, timeoutSeconds)) {
                        buffer.manager.sendLogs();
                    }
                    // When full and offline, the oldest entries are trimmed; when online, a send
                    // is requested even if one was just made above.
                    if (buffer.isFull()) {
                        if (!buffer.manager.isNetworkAvailable()) {
                            buffer.trimToCapacity();
                        } else {
                            buffer.manager.sendLogs();
                        }
                    }
                }
            }
        } catch(Throwable t) {
            CustomLogUtils.reportException("CustomLogEventBuffer.startQueueThread.thread.run", t);
            buffer.clear();
            buffer.resetManagerQueue();
        }
    }
}
