package app.support.events.registry;

import java.util.LinkedHashSet;
import java.util.Set;

/** The support screens in front of the user; the poller keeps polling while there is one. */
public final class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    private final Set<RegistryListener> listeners = new LinkedHashSet<>();

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(RegistryListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregister(RegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean hasListeners() {
        return !listeners.isEmpty();
    }
}
