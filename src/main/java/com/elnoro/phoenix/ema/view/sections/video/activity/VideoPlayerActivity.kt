/*
 * Full-screen video player. createIntent packs the News and the lead item as extras. onCreate
 * makes a BrightcoveVideoView the whole content, builds the VideoPlayerManager from the view's
 * event emitter, then plays the lead item's URL. The manager is a Koin view model whose parameters
 * come from the lazily read extras on first access.
 */
package com.elnoro.phoenix.ema.view.sections.video.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brightcove.player.view.BrightcoveVideoView
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.features.video.VideoPlayerManager
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.kansascity.trueblue.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Plays the lead item's video full screen; the player's plays are tracked by VideoPlayerManager.
 */
class VideoPlayerActivity : AppCompatActivity() {

    /**
     * Read only when the lead item has no title, or an empty one; if the extra is missing at that
     * point, the cast throws.
     */
    private val news by lazy { intent.getSerializableExtra("news") as News }
    /**
     * Nullable. With no lead item, the id is "", the title falls back to the news title, and the
     * video path is "".
     */
    private val leadItem by lazy { intent.getSerializableExtra("leadItem") as LeadItem? }
    /**
     * Lazy, so a single view is built on first use in onCreate. That same instance is both the
     * content and the source of the manager's event emitter.
     */
    private val videoView by lazy { BrightcoveVideoView(this) }

    val videoPlayerManager: VideoPlayerManager by viewModel {
        // Title choice: a lead title "Storm" is used as it is. A title of "" or null falls back to
        // news.title, and a null news title gives "".
        parametersOf(getString(R.string.video_account), getString(R.string.video_player_id), leadItem?.id.orEmpty(),
                leadItem?.title?.takeIf { it.isNotEmpty() } ?: news.title.orEmpty(), videoView.eventEmitter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(videoView)
        videoPlayerManager // made before the player starts, so that the start is tracked
        videoView.setVideoPath(leadItem?.url.orEmpty())
        videoView.start()
    }

    companion object {
        /**
         * The intent is built with the application context. The extras are read back by the lazy
         * news and leadItem fields.
         */
        fun createIntent(news: News, ads: Ads?, leadAsset: LeadItem?): Intent =
            Intent(PhoenixApplication.getAppContext(), VideoPlayerActivity::class.java)
                .putExtra("news", news)
                .putExtra("leadItem", leadAsset)
    }
}
