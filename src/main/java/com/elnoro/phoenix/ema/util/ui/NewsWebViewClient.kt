package com.elnoro.phoenix.ema.util.ui

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * Hands every link tapped in the story to the callback instead of navigating the web view.
 */
class NewsWebViewClient(
    private val ads: Ads?,
    private val news: News,
    private val activity: Activity?,
    private val callback: WebViewCallback
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        callback.onPageFinished(ads, view)
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        callback.onUrlLoading(url, news, activity, ads)
        return true
    }
}
