package com.jalvizo.ralvora.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted event to every registered listener, on the poster's thread.
 */
public class EventBus {

    private static EventBus instance;
    private final List<Listener> listeners = new ArrayList<>();

    public static EventBus gi() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void postEvent(Object event) {
        // A copy, so that a listener may unregister while the event is handed on.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onEvent(event);
        }
    }

    public interface Listener {
        void onEvent(Object event);
    }
}
