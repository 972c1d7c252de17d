/*
 * View state pairing a URL with the current News and a non-null Ads configuration.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

data class StoryContentActionViewData(
    val url: String,
    val currentNews: News,
    val ads: Ads
) : StoryDetailViewState()
