package com.elnoro.phoenix.ema.util.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Shows the web view's full-screen video in videoLayout in place of the story content.
 */
class FullScreenChromeClient(
    private val nonVideoLayout: ConstraintLayout,
    private val videoLayout: RelativeLayout
) : WebChromeClient() {

    interface FullScreenCallback {
        fun onFullScreenChanged(isEnabled: Boolean)
    }

    private var fullScreenCallback: FullScreenCallback? = null
    private var videoView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    fun setFullScreenCallback(cb: FullScreenCallback) {
        fullScreenCallback = cb
    }

    fun isVideoFullscreen(): Boolean = videoView != null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        videoView = view
        customViewCallback = callback
        nonVideoLayout.visibility = View.INVISIBLE
        videoLayout.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoLayout.visibility = View.VISIBLE
        fullScreenCallback?.onFullScreenChanged(true)
    }

    override fun onHideCustomView() {
        val view = videoView ?: return
        videoView = null
        videoLayout.removeView(view)
        videoLayout.visibility = View.GONE
        nonVideoLayout.visibility = View.VISIBLE
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        fullScreenCallback?.onFullScreenChanged(false)
    }

    /**
     * Leaves full screen if a video is shown there; true when the back press was used for that.
     */
    fun onBackPressed(): Boolean {
        if (!isVideoFullscreen()) return false
        onHideCustomView()
        return true
    }
}
