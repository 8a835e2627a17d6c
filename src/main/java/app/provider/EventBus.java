/*
 * Keeps listeners per event class, each paired with the bus's executor. The outer map is guarded
 * by the bus's monitor, while each per-type map is concurrent.
 */
package app.provider;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import registry.Event;
import registry.EventListener;
import registry.Registrar;
import registry.Registry;

public class EventBus implements Registry, Registrar {
    public final Map<Class<?>, ConcurrentHashMap<EventListener<Object>, Executor>> subscribers = new HashMap<>();
    public Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    public final Executor executor;

    public EventBus(Executor executor) {
        this.executor = executor;
    }

    @Override
    public <T> void register(Class<T> eventType, EventListener<? super T> listener) {
        // Every listener is stored with the one executor given to the constructor; a null executor
        // fails requireNonNull before anything is stored.
        Executor safeExecutor = executor;
        synchronized (this) {
            Objects.requireNonNull(safeExecutor);
            // Registering the same listener again for a type replaces its entry, so it is held
            // once.
            if (subscribers.containsKey(eventType)) {
                subscribers.get(eventType).put((EventListener<Object>) listener, safeExecutor);
            } else {
                // The first listener for a type creates that type's map.
                ConcurrentHashMap<EventListener<Object>, Executor> e = new ConcurrentHashMap<>();
                e.put((EventListener<Object>) listener, safeExecutor);
                subscribers.put(eventType, e);
            }

        }
    }

}
