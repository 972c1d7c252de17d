/*
 * View state holding the current News, nullable Ads, a subscriber flag and body text.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

data class SetStoryData(val currentNews: News, val ads: Ads?, val isSubscriber: Boolean, val body: String): StoryDetailViewState()
