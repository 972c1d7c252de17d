// Stand-in for the Brightcove Player SDK's BrightcoveVideoView: an android.widget.VideoView that emits
// EventType.PLAY on its EventEmitter when started.
package com.brightcove.player.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventType;

public class BrightcoveVideoView extends FrameLayout {
    private final VideoView videoView;
    private final EventEmitter eventEmitter = new EventEmitterImpl();

    public BrightcoveVideoView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void start() {
        videoView.start();
        eventEmitter.emit(EventType.PLAY);
    }
}
