package com.elnoro.phoenix.ema.view

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class FacebookCommentsActivity : AppCompatActivity() {

    companion object {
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
