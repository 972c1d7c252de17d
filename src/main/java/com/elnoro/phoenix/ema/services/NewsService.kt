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
                    .concatMap { (_, url) -> url?.let { sectionNews(it) } ?: Flowable.empty() }
                    .filter { it.id == id }
                    .take(1)

    // A section's stories, from the url the config gives the section.
    private fun sectionNews(url: String): Flowable<News> =
            RetrofitUtils.getRetrofit("https://api.newsapp.example/").flatMap { retrofit ->
                retrofit.fold({ Flowable.error<News>(it) }, {
                    it.create(SectionApi::class.java).getSection(url).toFlowable(BackpressureStrategy.BUFFER)
                            .flatMapIterable { response -> response.news.orEmpty() }
                })
            }

    fun checkStoryAccess(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
            Flowable.just(stories.map { it to false })

    fun saveStory(story: LeadItem.Story) {}
}
