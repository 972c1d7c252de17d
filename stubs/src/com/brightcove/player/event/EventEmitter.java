// Stand-in for the Brightcove Player SDK's EventEmitter: listeners by event type, and emit.
package com.brightcove.player.event;

public interface EventEmitter {
    int on(String eventType, EventListener listener);

    void emit(String eventType);
}
