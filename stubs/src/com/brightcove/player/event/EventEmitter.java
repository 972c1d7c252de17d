// Stand-in for the Brightcove Player SDK's EventEmitter (the code only passes it around as a type).
package com.brightcove.player.event;

public interface EventEmitter {
}
