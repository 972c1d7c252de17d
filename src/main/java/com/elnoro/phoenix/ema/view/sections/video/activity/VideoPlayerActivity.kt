package com.elnoro.phoenix.ema.view.sections.video.activity

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

class VideoPlayerActivity : AppCompatActivity() {

    companion object {
        fun createIntent(news: News, ads: Ads?, leadAsset: LeadItem?): Intent =
            Intent(PhoenixApplication.getAppContext(), VideoPlayerActivity::class.java)
                .putExtra("news", news)

        fun newIntent(news: News, ads: Ads, leadItem: LeadItem?): Intent = createIntent(news, ads, leadItem)
    }
}
