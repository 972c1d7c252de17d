package com.elnoro.phoenix.ema.view.signin.purchase

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload

class PurchaseActivity : AppCompatActivity() {

    companion object {
        private const val KEY_NEWS_INFO = "key_news_info"
        private const val KEY_REQUEST_CODE = "key_request_code"

        fun newIntent(context: Context, newsInfo: Option<NewsAnalyticsPayload>, requestCode: Int): Intent =
            Intent(context, PurchaseActivity::class.java).apply {
                putExtra(KEY_REQUEST_CODE, requestCode)
                newsInfo.fold({ }, { putExtra(KEY_NEWS_INFO, it) })
            }
    }
}
