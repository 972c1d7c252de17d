package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.info.SectionApi
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.inject

class NewsService : KoinComponent {

    private val sectionService by inject<SectionService>()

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

    /**
     * The story with that id, looked for in the section of that name first, then in the config's other sections
     * (a series joins stories of several sections). Completes empty when no section has it.
     */
    fun findNewsByStoryId(id: String?, sectionName: String): Flowable<News> =
            sectionService.fetchSections()
                    .flatMapIterable { sections ->
                        sections.orNull().orEmpty().filterIsInstance<RegularSection>()
                                .flatMap { listOf(it.name to it.url) + it.subSections.orEmpty().map { sub -> sub.name to sub.url } }
                                .sortedByDescending { it.first == sectionName }
                    }
                    .concatMap { (_, url) -> url?.let { getSectionNews(it).flatMapIterable { news -> news } } ?: Flowable.empty() }
                    .filter { it.id == id }
                    .take(1)

    fun checkStoryAccess(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
            Flowable.just(stories.map { it to false })

    fun saveStory(story: LeadItem.Story) {}
}
