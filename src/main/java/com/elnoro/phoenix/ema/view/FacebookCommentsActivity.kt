package com.elnoro.phoenix.ema.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.kansascity.trueblue.R

/**
 * The story's Facebook comments page in a web view.
 */
class FacebookCommentsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.comments)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Pages opened from the comments (sign-in, replies) stay in this web view.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(commentsUrl(intent.getStringExtra("story_url").orEmpty()))
    }

    companion object {
        fun commentsUrl(storyUrl: String): String =
            "https://m.facebook.com/plugins/comments.php?href=${Uri.encode(storyUrl)}"

        fun newIntent(
            context: Context,
            storyUrl: String,
            newsSection: String,
            newsTitle: String,
            appStoryId: String,
            appContentSource: String
        ): Intent = Intent(context, FacebookCommentsActivity::class.java)
            .putExtra("story_url", storyUrl)
            .putExtra("news_section", newsSection)
            .putExtra("news_title", newsTitle)
            .putExtra("app_story_id", appStoryId)
            .putExtra("app_content_source", appContentSource)
    }
}
