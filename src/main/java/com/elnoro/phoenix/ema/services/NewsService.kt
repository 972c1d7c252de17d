package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.info.SectionApi
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class NewsService {

    class FacebookShareCount(val commentCount: Int)

    fun getFacebookShareCount(url: String?): Flowable<FacebookShareCount> = Flowable.empty()

    fun getPhotoGalleryLeadItems(galleryId: String, title: String, sectionName: String): Flowable<List<LeadItem>> =
            Flowable.empty()

    // The stories of a section (or sub-section) at the url its config entry gives; a failed request fails the stream.
    fun getSectionNews(url: String?): Flowable<List<News>> =
            RetrofitUtils.instance.getRetrofit("https://api.newsapp.example/").flatMap { client ->
                client.fold({ Flowable.error<List<News>>(it) }, { retrofit ->
                    retrofit.create(SectionApi::class.java).getSection(url.orEmpty())
                            .toFlowable(BackpressureStrategy.MISSING).map { it.news.orEmpty() }
                })
            }

    fun findNewsByStoryId(id: String?, sectionName: String): Flowable<News> = Flowable.empty()

    fun checkStoryAccess(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
            Flowable.just(stories.map { it to false })

    fun saveStory(story: LeadItem.Story) {}
}
