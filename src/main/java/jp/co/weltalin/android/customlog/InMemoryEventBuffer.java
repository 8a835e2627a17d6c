/*
 * Holds persisted events in an insertion-ordered map keyed by rising sequence numbers, with
 * capacity clamped to between 5 and 256, and starts its own EventQueueThread from the constructor.
 * Changes to the map synchronize on this instance. prepareToFlush hands out the oldest events
 * without removing them, and deleteEvents removes them by id. Most failures call clear(), which
 * stops the thread and nulls the map so the buffer reports inactive, and then drop the manager's
 * queue reference.
 */
package jp.co.weltalin.android.customlog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

public class InMemoryEventBuffer extends EventBuffer {
    public int capacity;
    public int sequenceNumber;
    /**
     * The keys are sequence numbers, and LinkedHashMap iterates in insertion order, so the oldest
     * events come first for both flushing and trimming.
     */
    public LinkedHashMap<Integer, CustomLogEvent> events;

    public InMemoryEventBuffer(int capacity) {
        try {
            this.capacity = capacity;
            {
                // Example: a capacity of 3 becomes 5, and 1000 becomes 256.
                if (this.capacity < 5) {
                    this.capacity = 5;
                } else if (this.capacity > 256) {
                    this.capacity = 256;
                }
            }
            synchronized (this) {
                events = new LinkedHashMap<Integer, CustomLogEvent>(this.capacity);
                sequenceNumber = 0;
            }
            // The thread starts last, after capacity and the map are set, because it reads them
            // through this instance.
            running = true;
            (new Thread(new EventQueueThread(this))).start();
        } catch (Exception e) {
            this.clear();
            running = false;
            CustomLogUtils.reportException("CustomLogInMemoryEventBuffer", e);
        }
    }

    @Override
    public void clear() {
        try {
            // Stopping comes first; the queue is then emptied and a DUMMY event offered so a
            // thread blocked in poll wakes, sees running false and exits.
            running = false;
            if (queue != null) {
                queue.clear();
            }
            CustomLogEvent element = new CustomLogEvent();
            element.populate(CustomLogEvent.EventType.DUMMY, 0, null, null, null, null);
            if (queue != null) {
                queue.offer(element);
            }
            synchronized(this) {
                // A null map makes isActive false and turns persist into a no-op.
                events = null;
                sequenceNumber = 0;
            }
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogInMemoryEventBuffer.cleanup", e);
        }
    }

    @Override
    public void resetManagerQueue() {
        manager.queue = null;
    }

    @Override
    public void deleteEvents(ArrayList<Integer> idList) {
        try {
            synchronized(this) {
                for (Integer id : idList) {
                    events.remove(id);
                }
            }
        } catch (Exception e) {
            this.clear();
            this.resetManagerQueue();
            CustomLogUtils.reportException("CustomLogInMemoryEventBuffer.delete", e);
        }
    }

    @Override
    public void enqueue(CustomLogEvent event) {
        if (queue != null) {
            queue.offer(event);
        }
    }

    @Override
    public void prepareToFlush(JSONArray jArray, ArrayList<Integer> idList, int eventCount) {
        try {
            if (events != null) {
                synchronized (this) {
                    int count = 0;
                    for (Map.Entry<Integer, CustomLogEvent> map : events.entrySet()) {
                        jArray.put(map.getValue().toJson());
                        idList.add(map.getKey());
                        count++;
                        // At most 40 of the oldest events go into one batch; they stay in the map
                        // until deleteEvents receives their ids.
                        if (count >= 40) {
                            break;
                        }
                    }
                }
            } else {
                // With no map, the pending flag is cleared so the idle path stops requesting
                // sends.
                hasPendingFlush = false;
            }
        } catch (Exception e) {
            this.clear();
            this.resetManagerQueue();
            CustomLogUtils.reportException("CustomLogInMemoryEventBuffer.prepareToFlush", e);
        }
    }

    @Override
    public void persist(CustomLogEvent element) {
        try {
            synchronized (this) {
                if (events != null) {
                    // The first event gets key 1.
                    sequenceNumber++;
                    events.put(sequenceNumber, element);
                    hasPendingFlush = true;
                }
            }
        } catch (Exception e) {
            this.clear();
            this.resetManagerQueue();
            CustomLogUtils.reportException("CustomLogInMemoryEventBuffer.persist", e);
        }
    }
    
    @Override
    public boolean isActive() {
        return events != null;
    }

    @Override
    public boolean isFull() {
         // The buffer counts as full at capacity, which lets the queue thread react right after
         // the persist that reaches it.
         return events != null && events.size() >= capacity;
    }

    @Override
    public void trimToCapacity() {
        try {
            synchronized (this) {
                if (events == null) {
                    return;
                }
                // Removes the excess from the oldest end; for example, capacity 5 with 7 entries
                // gives trimCount 2, so keys 1 and 2 are removed.
                int trimCount = events.size() - capacity;
                if (trimCount <= 0) {
                    return;
                }
                int count = 0;
                for (Iterator<Integer> it = events.keySet().iterator(); it.hasNext() && count < trimCount; count++) {
                    it.next();
                    it.remove();
                }
            }
        } catch (Exception e) {
            this.clear();
            this.resetManagerQueue();
            CustomLogUtils.reportException("CustomLogInMemoryEventBuffer.trim", e);
        }
    }
}
