/*
 * Defines the contract between code that calls enqueue and an EventQueueThread that takes events
 * from queue, calls persist, and asks manager to send. Subclasses store persisted events, report
 * isFull, trim to capacity, fill a JSON batch with record ids through prepareToFlush, and drop
 * records by id through deleteEvents.
 */
package jp.co.weltalin.android.customlog;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Base for buffers drained by EventQueueThread. The queue is created here and manager is the
 * CustomLogConfig singleton.
 */
public abstract class EventBuffer {
    public final static TimeUnit pollTimeUnit = TimeUnit.MILLISECONDS;
    /**
     * The field is volatile so the consumer thread sees clear() set it to false and leaves its
     * loop.
     */
    public volatile boolean running = true;
    public BlockingQueue<CustomLogEvent> queue = null;
    public CustomLogConfig manager = null;

    /**
     * Subclasses set this when an event is persisted; the idle path of the queue thread sends only
     * while it is true.
     */
    public boolean hasPendingFlush = false;

    public EventBuffer() {
        queue = new LinkedBlockingQueue<CustomLogEvent>();
        manager = CustomLogConfig.getInstance();
    }

    public abstract void clear();

    public abstract void resetManagerQueue();

    public abstract void deleteEvents(ArrayList<Integer> idList);

    public abstract void enqueue(CustomLogEvent event);

    /**
      * キューに溜まった状態を送信フォーマットへ変換する。
      * @param jArray リクエストのJSONArray変換結果
      * @param idList 送信対象のレコードIDの集合
      */
    public abstract void prepareToFlush(JSONArray jArray, ArrayList<Integer> idList, int eventCount);

    /**
     * Whole-second comparison that treats lastSendTime as epoch seconds. Example: last send at
     * 1000 s, now 1059 s, timeout 60 gives 59 < 60, so false.
     */
    public static boolean isFlushIntervalElapsed(EventBuffer buffer, long timeoutSeconds) {
        long now = System.currentTimeMillis() / 1000;
        return (now - buffer.manager.lastSendTime >= timeoutSeconds);
    }

    public abstract void persist(CustomLogEvent element);

    public abstract boolean isActive();

    public abstract boolean isFull();

    public abstract void trimToCapacity();
}
