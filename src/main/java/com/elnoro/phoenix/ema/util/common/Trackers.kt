/*
 * Paywall tracking shortcuts that only write a debug log line with the story id, tagged with the
 * object's class name.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.elnoro.phoenix.ema.domain.News

object NewsActions {
    fun trackPaywall(news: News, context: Context) {
        Log.d(tagOf(this), "Paywall shown for story ${news.id}")
    }
}

object PaywallTracker {
    fun track(news: News, context: Application) {
        Log.d(tagOf(this), "Paywall story ${news.id}")
    }
}
