package com.elnoro.phoenix.ema.services

import android.content.Context
import android.net.Uri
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
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.inject

class NewsService : KoinComponent {

    private val sectionService by inject<SectionService2>()
    private val galleryQuery by inject<ServerSectionDatabaseRepository>()
    private val galleryCommand by inject<ServerSectionDatabaseRepositoryCommand>()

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
            galleryQuery.loadPhotoGallery(galleryId, title, sectionName)
                    .onErrorResumeNext(api<PublicationsApi>("https://api.publisher.example/")
                            .flatMap { it.getPhotoGallery(galleryId).toFlowable(BackpressureStrategy.MISSING) }
                            .doOnNext { galleryCommand.savePhotoGallery(title, sectionName, it) })
                    .map { it.leadItems.orEmpty() }

    // The story with this id in the sections of the config (sectionName's first), one item or none.
    fun findNewsByStoryId(id: String?, sectionName: String): Flowable<News> = sectionService.getSections(false)
            .flatMapIterable { sections ->
                sections.orNull().orEmpty().filterIsInstance<RegularSection>()
                        .flatMap { section -> listOf(section.name to section.url) + section.subSections.orEmpty().map { it.name to it.url } }
                        .sortedBy { it.first != sectionName }.mapNotNull { it.second }
            }
            .concatMap { url -> api<SectionApi>(Uri.parse(url).let { "${it.scheme}://${it.authority}/" }).flatMap { it.getSection(url).toFlowable(BackpressureStrategy.MISSING) }.onErrorResumeNext(Flowable.empty()) }
            .concatMapIterable { response -> response.news.orEmpty().filter { it.id == id } }
            .take(1)

    // Each story with whether it was read.
    fun checkStoryAccess(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
            Flowable.fromCallable { stories.map { it to readStories.getBoolean(it.id, false) } }

    fun saveStory(story: LeadItem.Story) {
        readStories.edit().putBoolean(story.id, true).apply()
    }
}
