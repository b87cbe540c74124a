// Stand-in for the Fabric API's event holder, not its code: a list of listeners that the host calls.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The listeners in the order they registered, for the host to call. */
    public List<T> listeners() {
        return listeners;
    }
}
