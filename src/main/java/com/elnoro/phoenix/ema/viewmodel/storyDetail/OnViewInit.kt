/*
 * View state for first display: the current News plus a nullable market time zone.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone

data class OnViewInit(val currentNews: News, val marketTimeZone: MarketTimezone?) : StoryDetailViewState()
