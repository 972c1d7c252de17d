package com.elnoro.phoenix.ema.util.ui

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType

object ContentTypeUtils {

    fun isPhotoGallery(type: NewsType): Boolean = type == NewsType.PHOTOS_STORY_CELL

    fun isAudio(news: News): Boolean = news.assetType.contains("audio", ignoreCase = true)

    fun isLocked(news: News): Boolean = news.isLockClosed()
}
