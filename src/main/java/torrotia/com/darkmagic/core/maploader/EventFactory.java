/*
 * Creates new interactor events by key by unwrapping a freshly built spatial event, then hands
 * this factory to each new event so that it can create further events.
 */
package torrotia.com.darkmagic.core.maploader;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.SpatialEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class EventFactory {

    private final Map<String, Supplier<InteractorEvent>> events;

    public static EventFactory empty() {
        return new EventFactory(Collections.emptyMap());
    }

    /**
     * Entries are copied at construction, so suppliers added to the source map afterwards are not
     * seen by this instance.
     */
    public EventFactory(Map<String, Supplier<SpatialEvent>> events) {
        this.events = new HashMap<>(events.size());
        events.forEach((k, e) -> this.events.put(k, () -> e.get().getEvent()));
    }

    public InteractorEvent create(String key) {
        // An unknown key fails with a message that names the key.
        var event = Require.notNull(events.get(key), () -> key + " event not found").get();
        event.afterEventsLoaded(this);
        return event;
    }

}
