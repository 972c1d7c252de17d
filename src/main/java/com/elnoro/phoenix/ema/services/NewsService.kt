package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import io.reactivex.Flowable

class NewsService {

    class FacebookShareCount(val commentCount: Int)

    fun getFacebookShareCount(url: String?): Flowable<FacebookShareCount> = Flowable.empty()

    fun getPhotoGalleryLeadItems(galleryId: String, title: String, sectionName: String): Flowable<List<LeadItem>> =
            Flowable.empty()

    fun findNewsByStoryId(id: String?, sectionName: String): Flowable<News> = Flowable.empty()

    fun checkStoryAccess(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
            Flowable.just(stories.map { it to false })

    fun saveStory(story: LeadItem.Story) {}
}
