/*
 * StoryDetailAction wrapping one News item; equality compares only that item.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.domain.News

data class NewsData(val news: News) : StoryDetailAction()
