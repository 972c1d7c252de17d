/*
 * Action to open the subscribe page, carrying the story's analytics payload.
 */
package com.elnoro.phoenix.ema.viewmodel.paywall

import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload

data class OpenSubscribePage(val newsInfo: NewsAnalyticsPayload) : PaywallAction()
