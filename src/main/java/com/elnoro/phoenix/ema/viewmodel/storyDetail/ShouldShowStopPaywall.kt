/*
 * Shared event giving a shown flag, news id, access tags and an optional panel type.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import arrow.core.Option

data class ShouldShowStopPaywall(
    val isShown: Boolean,
    val newsId: String,
    val appAccessTags: String,
    val type: Option<StopPanelType>
) : SharedStoryDetailEvent()
