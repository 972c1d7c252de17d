/*
 * Shared event overriding the stop panel; the type Option may be empty and the News null.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.News

data class OverrideStopPanel(val type: Option<StopPanelType>, val currentNews: News?) : SharedStoryDetailEvent()
