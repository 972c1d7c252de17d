/*
 * Drives the story detail screen by turning intent extras, ad settings from sectionService and
 * stories from newsService into pairs of a StoryDetailAction and the ViewHandler that applies it,
 * all sent through one LiveData that the screen reads via getViewState. handleIntent stores the
 * section title and index, shows the pager, then calls refreshAds, which fetches the ad settings
 * the first time and reuses the cached ads after that. Rx subscriptions are collected in
 * disposables and disposed in onCleared. resumeAds and pauseAds tie the ad view's lifecycle to a
 * minute-tick receiver on the application, so each resumeAds should be followed by a pauseAds
 * before the next one, because only one receiver is held. Omniture and Apptentive calls record
 * page views, shares, engagement and ad opens.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.InterstitialAdsService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.AppNav
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.PageLevel
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.NewsActions
import com.elnoro.phoenix.ema.util.common.getDefaultSectionTitle
import com.elnoro.phoenix.ema.util.common.getNewsByline
import com.elnoro.phoenix.ema.util.common.getTag
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.ui.AdsUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.HideAdsContainerViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.LoadAdsViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.OnAdhesionAdLoadedViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.OnBackPressedViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.OnOpenLaunchActivityViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.ShowNewsDataViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.ShowStoryDetailViewPagerHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.UpdateTimestampsViewStateHandler
import io.reactivex.disposables.CompositeDisposable
import java.util.HashMap

class StoryDetailActivityViewModel(
    private val sectionService: SectionService,
    private val omnitureService: OmnitureService,
    private val newsService: NewsService,
    private val interstitialAdsService: InterstitialAdsService,
    application: Application
) : BaseViewModel(application) {

    /**
     * Created only by loadAdView, which runs only on non-tablet devices; on tablets it stays null,
     * so the safe calls in pause, resume and destroy do nothing.
     */
    private var adView: PublisherAdView? = null
    /**
     * Cached ad settings; refreshAds skips the network fetch whenever this is non-null, and SetAds
     * reads this field rather than loadAds' argument.
     */
    var ads: Ads? = null
    /**
     * Set with value from main-thread entry points and with postValue from Rx and broadcast
     * callbacks that may run on other threads.
     */
    private val viewState = MutableLiveData<Pair<StoryDetailAction, ViewHandler<*>>>()
    private var timeTickReceiver: BroadcastReceiver? = null

    /**
     * Passed to interstitial loading so that each opened interstitial is reported through
     * recordAdOpened.
     */
    private val adListener = object : AdListener() {
        override fun onAdOpened() {
            recordAdOpened()
        }
    }

    /**
     * Clearing the field makes a second pauseAds harmless and lets the next resumeAds register a
     * fresh receiver.
     */
    private fun unregisterTimeTickReceiver() {
        timeTickReceiver?.let {
            (getApplication() as PhoenixApplication).unregisterReceiver(it)
            timeTickReceiver = null
        }
    }

    private val disposables = CompositeDisposable()

    /**
     * The JvmName renames keep the generated accessors from clashing with the explicit
     * getSectionTitle, setNewsIndex and setTrackingEnabled functions on the JVM; newsIndex -1
     * means no index has been chosen yet.
     */
    @get:JvmName("sectionTitleValue") var sectionTitle: String = String.getDefaultSectionTitle()
    @set:JvmName("newsIndexValue") var newsIndex: Int = -1
    @set:JvmName("trackingEnabledValue") var trackingEnabled = false

    fun getSectionTitle() = sectionTitle

    fun setNewsIndex(index: Int) {
        newsIndex = index
    }

    /**
     * Subscribes on the io scheduler without observeOn, so both callbacks run off the main thread,
     * which is why loadAds posts its state. On error only a log is written and ads stays null, so
     * the next refreshAds fetches again.
     */
    private fun fetchAds() {
        disposables.add(
            sectionService.getAdsFlowable()
                .subscribeOn(AppSchedulers.io())
                .subscribe(
                    {
                        it?.let {
                            // Cached before loadAds because loadAds builds SetAds from this field.
                            ads = it
                            loadAds(it)
                        } ?: LogEntriesService.logError(
                            this@StoryDetailActivityViewModel.getTag(),
                            "Failed to Get Network.",
                            "Error loading Ad: Data Came Back Null"
                        )
                    },
                    { error ->
                        LogEntriesService.logError(
                            this@StoryDetailActivityViewModel.getTag(),
                            "Failed to Get Network.",
                            "Error loading Adhesion or Interstitial Ad: $error"
                        )
                    }
                )
        )
    }

    /**
     * AdsUtils.createAdView() returns a factory that is called at once with the context, ads and
     * tablet flag; the request is targeted with the current sectionTitle and "story", so the title
     * must be set first, as handleIntent does.
     */
    private fun loadAdView(ads: Ads?) {
        adView = AdsUtils.createAdView()(
            PhoenixApplication.context(),
            ads,
            isTablet(getApplication<Application>())
        )
        val adRequest = AdsUtils.newRequestBuilder(sectionTitle, "story").build()
        adView?.loadAd(adRequest)
    }

    /**
     * Runs only when enabled is exactly true; null ads or a null flag do nothing. A new ad view is
     * built only while isTablet(getApplication()) is false, but SetAds is posted every time.
     */
    private fun loadAds(ads: Ads?) {
        LogEntriesService.log()("StoryDetailActivity", "Loading ads ... enable ${ads?.enabled}")
        if (ads?.enabled == true) {
            if (!isTablet(getApplication<Application>())) {
                loadAdView(ads)
            }
            viewState.postValue(
                SetAds(
                    adView,
                    this.ads,
                    sectionTitle
                ) to LoadAdsViewStateHandler
            )
        }
    }

    /**
     * Like the other public triggers below, this uses setValue, so it must be called on the main
     * thread.
     */
    fun hideAdsContainer() {
        viewState.value = HideAdsContainer to HideAdsContainerViewStateHandler
    }

    fun handleBackPressed() {
        // Carries the current newsIndex so the handler can report which story was showing.
        viewState.value = OnBackPressed(newsIndex) to OnBackPressedViewStateHandler
    }

    fun destroyAdView() {
        adView?.destroy()
    }

    fun pauseAds() {
        adView?.pause()
        unregisterTimeTickReceiver()
    }

    fun resumeAds() {
        adView?.resume()
        registerTimeTickReceiver()
    }

    /**
     * The story id is sent as a string together with the byline and navigation label.
     */
    fun trackNewsEngagement(news: News, byline: String, nav: String) {
        omnitureService.trackEngagement(news.id.toString(), byline, nav)
    }

    /**
     * Fetches the ad settings again instead of using the cached ads and switches to the main
     * thread before asking the interstitial service to show; nothing happens unless enabled is
     * true.
     */
    fun showSectionInterstitial(currentSectionTitle: String) {
        disposables.add(
            sectionService.getAdsFlowable()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(
                    { ads ->
                        if (ads != null && ads.enabled == true)
                            interstitialAdsService.showSectionInterstitial(currentSectionTitle, 7)
                    },
                    {
                        LogEntriesService.errorLog()(this@StoryDetailActivityViewModel.getTag(), "Error loading Adhesion or Interstitial Ad: $it")
                    })
        )
    }

    /**
     * Copied to a local so the null check and the call use the same value. Example: on the first
     * call ads is null and fetchAds runs; on later calls the cached settings go straight to
     * loadAds.
     */
    fun refreshAds() {
        val currentAds = ads
        if (currentAds == null) {
            fetchAds()
        } else {
            loadAds(currentAds)
        }
    }

    private fun trackNewsView(news: News, sectionTitle: String, nav: AppNav, byline: String) {
        val context = getApplication<Application>()
        omnitureService.trackNewsPage(
            context,
            news,
            sectionTitle,
            nav.value,
            byline,
            AndroidCommons.getPlatform(context)
        )
        NewsActions.trackPaywall(news, context)
    }

    fun handleIntent(intent: Intent, newsList: List<Any>, isSingleStory: Boolean) {
        // A missing extra gives an empty title, not the default section title.
        sectionTitle = intent.getStringExtra("section_title_key").orEmpty()
        intent.getBooleanExtra("open_from_deeplink_key", false)
        // An index already set, for example through setNewsIndex, is kept; otherwise the extra is
        // used, defaulting to 0. Example: newsIndex -1 with extra 3 becomes 3, while newsIndex 5
        // stays 5.
        newsIndex = if (newsIndex == -1)
            intent.getIntExtra("news_index_key", 0) else newsIndex
        viewState.value = ShowStoryDetailViewPager(
            sectionTitle,
            newsIndex,
            newsList,
            isSingleStory
        ) to ShowStoryDetailViewPagerHandler
        refreshAds()
    }

    fun trackAppShare(
        currentSectionTitle: String,
        storyTitle: String,
        pageLevel: PageLevel,
        appName: String,
        params: HashMap<String, String>
    ) {
        // The action name is always "appshare", and the raw app name is mapped through
        // AndroidCommons.getAppShareName.
        omnitureService.trackAppShare(
            currentSectionTitle,
            storyTitle,
            pageLevel,
            "appshare",
            AndroidCommons.getAppShareName(appName),
            params
        )
    }

    /**
     * Only delegates; neither this nor shareNews shares anything, and both end in a page-view and
     * paywall track.
     */
    fun trackStorySelected(context: Context, news: News, navMode: AppNav, sectionTitle: String, byline: String) =
        shareNews(context, news, navMode, sectionTitle, byline)

    fun shareNews(
        context: Context,
        currentNews: News,
        navMode: AppNav,
        sectionTitle: String,
        currentNewsByLine: String
    ) {
        // trackNewsView also tracks the paywall.
        trackNewsView(currentNews, sectionTitle, navMode, currentNewsByLine)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending fetches from posting state after the view model is cleared.
        disposables.dispose()
    }

    fun notifyAdhesionAdLoaded() {
        viewState.value = AdhesionAdLoaded to OnAdhesionAdLoadedViewStateHandler
    }

    fun getViewState(): LiveData<Pair<StoryDetailAction, ViewHandler<*>>> = viewState

    /**
     * A null section name is sent as an empty string; the tablet flag comes from the application
     * context.
     */
    fun loadInterstitialAd(
        ads: Ads?,
        sectionName: String?
    ) {
        interstitialAdsService.loadInterstitial(
            ads,
            getApplication<Application>(),
            isTablet(getApplication<Application>()),
            sectionName.orEmpty(),
            adListener
        )
    }

    fun loadNewsStory(id: String, sectionTitle: String, trackEngagement: Boolean) {
        disposables.add(
            newsService.findNewsByStoryId(id, sectionTitle)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.uiThread())
                .subscribe(
                    {
                        // Engagement is tracked only when asked and a story was found; a null
                        // story id is sent as an empty string.
                        if (trackEngagement && null != it) {
                            omnitureService.trackEngagement(
                                it.id ?: "",
                                getNewsByline(PhoenixApplication.context(), it),
                                "Series Navigation Tap"
                            )
                        }
                        // Posted whether or not engagement was tracked; on error nothing is posted
                        // and only a log entry is written.
                        viewState.postValue(NewsData(it) to ShowNewsDataViewStateHandler)
                    },
                    { LogEntriesService.logError(getTag(), "Failed to load a story", it?.message.orEmpty()) }
                )
        )
    }

    fun openLaunchActivity() {
        // Uses the no-argument isTablet, and on non-tablet devices nothing is posted.
        if (AndroidCommons.isTablet()) {
            viewState.postValue(OpenLaunchActivity to OnOpenLaunchActivityViewStateHandler)
        }
    }

    fun setTrackingEnabled(enabled: Boolean) {
        trackingEnabled = enabled
    }

    fun recordAdOpened() {
        // Records the "view_ad" event with Apptentive against the application context.
        Apptentive.engage(getApplication<Application>(), "view_ad")
    }

    // Refreshes the displayed timestamps on every minute tick
    private fun registerTimeTickReceiver() {
        // ACTION_TIME_TICK fires once a minute and can be received only by a receiver registered
        // at runtime, so this one is created on each resume and registered on the application.
        timeTickReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_TIME_TICK -> viewState.postValue(UpdateTimestamps to UpdateTimestampsViewStateHandler)
                }
            }
        }
        (getApplication() as PhoenixApplication).registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }

}
