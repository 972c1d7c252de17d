// Stand-in for the Brightcove Player SDK's EventType names (those the app uses).
package com.brightcove.player.event;

public final class EventType {
    public static final String PLAY = "play";

    private EventType() {
    }
}
