package com.elnoro.phoenix.ema.services

import android.content.Context
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.info.FacebookApi
import com.elnoro.phoenix.ema.services.api.info.PublicationsApi
import com.elnoro.phoenix.ema.services.api.info.SectionApi
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.inject

class NewsService : KoinComponent {

    private val sectionService by inject<SectionService>()
    private val sectionQuery by inject<ServerSectionDatabaseRepository>()
    private val sectionCommand by inject<ServerSectionDatabaseRepositoryCommand>()

    // Ids of the stories opened from a series list.
    private val readStories get() = PhoenixApplication.context().getSharedPreferences("read_stories", Context.MODE_PRIVATE)

    class FacebookShareCount(val commentCount: Int)

    private inline fun <reified T> api(baseUrl: String): Flowable<T> = RetrofitUtils.getRetrofit(baseUrl)
            .map { it.fold({ error -> throw error }, { retrofit -> retrofit.create(T::class.java) }) }

    // The comment count of the story's page (Facebook Graph engagement).
    fun getFacebookShareCount(url: String?): Flowable<FacebookShareCount> = api<FacebookApi>("https://graph.facebook.com/")
            .flatMap { it.getShareCount(url.orEmpty(), "engagement").toFlowable(BackpressureStrategy.MISSING) }
            .map { FacebookShareCount(it.engagement?.commentCount ?: 0) }

    // The gallery's photos: the stored ones, else the publications API's (then stored).
    fun getPhotoGalleryLeadItems(galleryId: String, title: String, sectionName: String): Flowable<List<LeadItem>> =
            sectionQuery.loadPhotoGallery(galleryId, title, sectionName)
                    .onErrorResumeNext(api<PublicationsApi>("https://api.publisher.example/")
                            .flatMap { it.getPhotoGallery(galleryId).toFlowable(BackpressureStrategy.MISSING) }
                            .doOnNext { sectionCommand.savePhotoGallery(title, sectionName, it) })
                    .map { it.leadItems.orEmpty() }

    /**
     * The stories of a section (or sub-section) at the url its config entry gives, stored under its id and name; when
     * the request fails, the stored ones, else the request's error.
     */
    fun getSectionNews(sectionId: String, sectionName: String, url: String?): Flowable<List<News>> =
            RetrofitUtils.getRetrofit("https://api.newsapp.example/").flatMap { client ->
                client.fold({ Flowable.error<APISectionResponse>(it) }, { retrofit ->
                    retrofit.create(SectionApi::class.java).getSection(url.orEmpty()).toFlowable(BackpressureStrategy.MISSING)
                            .doOnNext { sectionCommand.saveSection(sectionId, sectionName, it) }
                })
            }.onErrorResumeNext { error: Throwable ->
                sectionQuery.loadSection(sectionId, sectionName, url).onErrorResumeNext(Flowable.error(error))
            }.map { it.news.orEmpty() }

    /**
     * The story with that id, looked for in the section of that name first, then in the config's other sections
     * (a series joins stories of several sections). Completes empty when no section has it.
     */
    fun findNewsByStoryId(id: String?, sectionName: String): Flowable<News> =
            sectionService.fetchSections()
                    .flatMapIterable { sections ->
                        sections.orNull().orEmpty().filterIsInstance<RegularSection>()
                                .flatMap { listOf(Triple(it.sectionId, it.name, it.url)) + it.subSections.orEmpty().map { sub -> Triple(sub.sectionId, sub.name, sub.url) } }
                                .sortedByDescending { it.second == sectionName }
                    }
                    .concatMap { (sectionId, name, url) -> url?.let { getSectionNews(sectionId, name.orEmpty(), it).flatMapIterable { news -> news } } ?: Flowable.empty() }
                    .filter { it.id == id }
                    .take(1)

    // Each story with whether it was read.
    fun checkStoryAccess(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
            Flowable.fromCallable { stories.map { it to readStories.getBoolean(it.id, false) } }

    fun saveStory(story: LeadItem.Story) {
        readStories.edit().putBoolean(story.id, true).apply()
    }
}
