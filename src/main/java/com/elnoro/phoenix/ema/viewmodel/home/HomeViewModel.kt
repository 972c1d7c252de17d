package com.elnoro.phoenix.ema.viewmodel.home

import android.app.Application
import androidx.lifecycle.LiveData
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class HomeViewModel(
    private val sectionService: SectionService,
    private val newsService: NewsService,
    private val omnitureService: OmnitureService,
    private val eEditionService: EEditionService,
    application: Application
) : BaseViewModel(application) {

    private val homeEvents = SingleLiveEvent<HomeEvent>()
    private val disposables = CompositeDisposable()

    val events: LiveData<HomeEvent> get() = homeEvents

    /**
     * Builds the pager from the sections the launch loaded, then moves to the given section and
     * opens the given link. The events are posted on the main thread once the screen observes them.
     */
    fun start(section: String?, link: String?) {
        homeEvents.post(ShowLoader(true))
        disposables.add(Single.fromCallable { PhoenixApplication.sections.values.toList() }
            .observeOn(AppSchedulers.mainThread())
            .subscribe { sections ->
                homeEvents.post(CreateView(sections, 0, "", false))
                homeEvents.post(ShowLoader(false))
                section?.let { moveToSection(it) }
                link?.let { openLink(it) }
            })
    }

    fun moveToSection(sectionName: String) = homeEvents.post(MoveToSection(sectionName))

    fun onRetry() = homeEvents.post(Refresh)

    /** A story link opens that single story; any other link, or a story that fails to load, opens in the browser. */
    private fun openLink(link: String) {
        val storyId = STORY_LINK.find(link)?.groupValues?.get(1) ?: return homeEvents.post(OpenUrlInApp(link))
        homeEvents.post(ShowLoader(true))
        disposables.add(newsService.findNewsByStoryId(storyId, PhoenixApplication.sectionName)
            .firstOrError()
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doFinally { homeEvents.post(ShowLoader(false)) }
            .subscribe({ homeEvents.post(OpenDeeplinkNews(it)) }, { homeEvents.post(OpenUrlInApp(link)) }))
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    companion object {
        private val STORY_LINK = Regex("""/article(\w+)\.html""")
    }
}
