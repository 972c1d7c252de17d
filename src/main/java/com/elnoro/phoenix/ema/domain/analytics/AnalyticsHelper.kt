/*
 * Paywall payloads carry the story id, empty when it is null; articles are keyed by their URL.
 */
package com.elnoro.phoenix.ema.domain.analytics

import com.elnoro.phoenix.ema.domain.News

object AnalyticsHelper {
    fun createPaywallAnalyticsData(news: News): NewsAnalyticsPayload = NewsAnalyticsPayload(news.id.orEmpty())
}

fun News.articleKey(): String = url
