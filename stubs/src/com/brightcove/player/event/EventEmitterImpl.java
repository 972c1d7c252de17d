// Stand-in for the Brightcove Player SDK's EventEmitterImpl: calls the type's listeners in order.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;

public class EventEmitterImpl implements EventEmitter {
    private final List<String> types = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();

    @Override
    public int on(String eventType, EventListener listener) {
        types.add(eventType);
        listeners.add(listener);
        return listeners.size() - 1;
    }

    @Override
    public void emit(String eventType) {
        Event event = new Event(eventType);
        for (int i = 0; i < listeners.size(); i++) {
            if (types.get(i).equals(eventType)) listeners.get(i).processEvent(event);
        }
    }
}
