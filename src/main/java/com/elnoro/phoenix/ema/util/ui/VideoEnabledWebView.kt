package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * A web view that knows whether its FullScreenChromeClient is showing a full-screen video.
 */
class VideoEnabledWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private var fullScreenChromeClient: FullScreenChromeClient? = null

    init {
        settings.javaScriptEnabled = true
    }

    fun isVideoFullscreen(): Boolean = fullScreenChromeClient?.isVideoFullscreen() == true

    override fun setWebChromeClient(client: WebChromeClient?) {
        fullScreenChromeClient = client as? FullScreenChromeClient
        super.setWebChromeClient(client)
    }
}
