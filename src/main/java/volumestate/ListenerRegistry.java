package volumestate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import listeners.VolumeEntry;

/** The receivers a volume change is handed to, in the order they were registered. */
public final class ListenerRegistry {
    public static final ListenerRegistry EMPTY = new ListenerRegistry(Collections.<VolumeEntry>emptyList());

    private final List<VolumeEntry> listeners;

    public ListenerRegistry(Collection<VolumeEntry> listeners) {
        this.listeners = Collections.unmodifiableList(new ArrayList<VolumeEntry>(listeners));
    }

    public Collection<VolumeEntry> getListeners() {
        return listeners;
    }
}
