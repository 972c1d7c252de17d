// Stand-in for the Brightcove Player SDK's Event: its type only.
package com.brightcove.player.event;

public class Event {
    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
