/*
 * View model that links one player video to analytics. On creation it registers a listener for
 * play events on the player's event emitter. Each time the player fires play, it records a link
 * event carrying the video's id and account.
 */
package com.elnoro.phoenix.ema.features.video

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

class VideoPlayerManager(
        private val newsService: NewsService,
        val videoAccount: String,
        val playerId: String,
        val videoId: String,
        val videoName: String,
        private val eventEmitter: EventEmitter,
        private val omnitureService: OmnitureService,
        application: Application
) : AndroidViewModel(application) {

    init {
        // Each start of the player is tracked as a play of this video.
        eventEmitter.on(EventType.PLAY, EventListener {
            // pageName is the video's name, and the context data carries its id and account, so
            // each tracked play identifies its video.
            omnitureService.trackLink(pageSection = "Video", pageName = videoName, linkTypeId = "appvideoplay",
                    linkName = "Video Play", contextData = mapOf("appvideoid" to videoId, "appvideoaccount" to videoAccount))
        })
    }
}
