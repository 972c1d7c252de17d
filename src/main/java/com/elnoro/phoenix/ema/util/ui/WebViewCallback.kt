package com.elnoro.phoenix.ema.util.ui

import android.app.Activity
import android.webkit.WebView
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

interface WebViewCallback {
    fun onPageFinished(ads: Ads?, webView: WebView)
    fun onUrlLoading(url: String, currentNews: News, activity: Activity?, ads: Ads?)
}
