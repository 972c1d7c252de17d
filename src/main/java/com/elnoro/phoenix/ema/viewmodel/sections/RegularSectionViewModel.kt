/*
 * Loads a regular section's stories, one group per section and sub-section, together with the ad
 * config, and publishes them as one flat list of rows. loadSection remembers the section and the
 * ads so that reload and adViewAt can reuse them. buildRows turns the groups into headers,
 * stories, ad slots and a closing row leading to the next section. Load failures are posted once
 * through error, and the subscriptions end in onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionAdViewCache
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.util.common.isTablet
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

class RegularSectionViewModel(
    private val newsService: NewsService,
    private val sectionService: SectionService,
    private val omnitureService: OmnitureService,
    private val sectionAdViewCache: SectionAdViewCache,
    application: Application
) : BaseViewModel(application) {

    /** The page's rows: headers, stories, the section's ads (one per ad slot) and a "more sections" row. */
    val rows = MutableLiveData<List<Any>>()
    val error = SingleLiveEvent<GenericException>()

    private val disposables = CompositeDisposable()
    private var section: Section? = null
    private var ads: Ads? = null

    /**
     * The section must be a RegularSection, since any other subtype throws on the cast below. Each
     * call starts a new load without cancelling an earlier one.
     */
    fun loadSection(section: Section) {
        this.section = section
        // The section's own stories, then each sub-section's under its header.
        val parts = (section as RegularSection).let { listOf(Triple(it.sectionId, it.name, it.url)) + it.subSections.orEmpty().map { sub -> Triple(sub.sectionId, sub.name, sub.url) } }
        // concatMap keeps the groups in the order of parts and fetches one section at a time.
        // toList emits only after every news stream completes.
        val groups = Flowable.fromIterable(parts)
            .concatMap { (id, name, url) -> newsService.getSectionNews(id, name.orEmpty(), url).map { name.orEmpty() to it } }
            .toList().toFlowable()
        // getAds is cut to its first value, or an empty Ads if it completes without one, so zip
        // emits a single pair.
        disposables.add(Flowable.zip(groups, sectionService.getAds().first(Ads()).toFlowable(),
            BiFunction { news: List<Pair<String, List<News>>>, ads: Ads -> ads to news })
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe({ (ads, news) ->
                this.ads = ads
                rows.value = buildRows(section, news, ads)
            }, {
                // Errors that are not GenericException are wrapped as UnexpectedException, so the
                // screen always receives one type.
                error.value = it as? GenericException ?: ApiException.UnexpectedException(it)
            }))
    }

    /**
     * Does nothing until loadSection has run at least once.
     */
    fun reload() {
        section?.let { loadSection(it) }
    }

    /** Requests the ad of an ad row once (SectionAdViewCache keeps it, or null once it failed) and gives its view. */
    fun adViewAt(position: Int, context: Context): View? {
        // Ads are keyed by section name, an empty name if no section was loaded yet.
        val sectionName = section?.name.orEmpty()
        sectionAdViewCache.loadAd(sectionName, position, context, ads, isTablet(context))
        // Returns whatever the cache holds for this position right now, or null when no view is
        // stored there.
        return sectionAdViewCache.adViews[sectionName]?.get(position)
    }

    /**
     * Example with AD_INTERVAL 2 and ads enabled: group A with 3 stories, then B with 2, gives
     * header A, s1, s2, ad, s3, header B, s4, ad, s5. The counter runs across groups.
     */
    private fun buildRows(section: Section, groups: List<Pair<String, List<News>>>, ads: Ads): List<Any> {
        val rows = mutableListOf<Any>()
        var stories = 0
        // Only the first header gets true, because rows is still empty just then.
        groups.forEach { (name, news) ->
            rows.add(StickyHeaderItem(name, rows.isEmpty()))
            news.forEach { story ->
                rows.add(story)
                // An ad slot follows every AD_INTERVAL-th story of the page while the config enables ads.
                if (ads.enabled == true && ++stories % AD_INTERVAL == 0) rows.add(ads)
            }
        }
        // The last row leads to the next section of the config, if there is one.
        val names = PhoenixApplication.sections.keys.toList()
        // The last section in the config gets no "more sections" row.
        names.getOrNull(names.indexOf(section.name) + 1)?.let { rows.add(MoreSectionItem(it)) }
        return rows
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    companion object {
        /**
         * An ad slot follows stories 2, 4, 6 and so on of the whole page.
         */
        const val AD_INTERVAL = 2
    }
}
