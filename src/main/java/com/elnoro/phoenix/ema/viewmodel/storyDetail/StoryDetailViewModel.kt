/*
 * Drives a story detail screen: it reads a story from intent extras, fills an HTML string template
 * with the story's CSS, dateline, body and subscriber flags, and publishes each screen state
 * paired with the handler that renders it through one LiveData. The ads configuration and
 * subscription status are loaded together on the io scheduler and cached, and renderState
 * re-enters itself once they arrive. Comment counts, gallery lead items and the series bottom
 * sheet load the same way, with analytics links sent through omnitureService. loadFromBundle must
 * run before any method that reads currentNews. Every subscription goes into one
 * CompositeDisposable that onCleared disposes.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.gen.rxbilling.client.RxBilling
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter
import com.elnoro.phoenix.ema.util.common.empty
import com.elnoro.phoenix.ema.util.common.findFragmentActivity
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.tag
import com.elnoro.phoenix.ema.util.ui.ContentTypeUtils
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.fragment.SeriesToutBottomSheetFragment
import com.elnoro.phoenix.ema.view.fragment.StoryItem
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.view.storydetail.handler.OnCreateStoryDetailViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.ShowGalleryViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.ShowNewsContentViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.StoryContentActionViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.UpdateCommentIconViewStateHandler
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

class StoryDetailViewModel(
  private val newsService: NewsService,
  private val sectionService: SectionService,
  private val omnitureService: OmnitureService,
  private val userService: UserService,
  private val rxBilling: RxBilling,
  application: Application
) : BaseViewModel(application) {

  /**
   * Each value pairs a state with the ViewHandler that applies it. Main-thread paths use setValue,
   * and the gallery path uses postValue because its result arrives on an io thread.
   */
  private val viewState: MutableLiveData<Pair<StoryDetailViewState, ViewHandler<*>>> = MutableLiveData()

  private var locked = false
  private var seriesListShown = false
  private var linkPending = false
  /**
   * The getter is renamed on the JVM because its default name, getCurrentNews, would clash with
   * the explicit getCurrentNews() function below. The property stays uninitialised until
   * loadFromBundle receives non-null extras.
   */
  @get:JvmName("currentNewsValue") lateinit var currentNews: News
  @get:JvmName("newsIndexValue") var newsIndex: Int = 0
    private set
  private var sectionTitle: String = String.empty()
  /**
   * Renamed for the same reason as currentNews, to avoid a clash with getNextStoryTitle().
   */
  @get:JvmName("nextStoryTitleValue") var nextStoryTitle: String = String.empty()
    private set
  /**
   * Only stored for callers through isScrollEventSent and setScrollEventSent; nothing in this
   * class reads it to decide anything.
   */
  private var scrollEventSent = false
  private val disposables = CompositeDisposable()
  /**
   * The same tag is used both to show the series sheet and to find it again when dismissing.
   */
  private val toutFragmentTag = "TOUT_FRAGMENT_TAG"

  /**
   * Errors from either source are turned into empty values so the zip always succeeds. The result
   * is true when the user is a subscriber or the list from getPurchases("subs") is non-empty.
   */
  private fun checkSubscribed(): Single<Boolean> {
    // first(Option.empty()) takes a single user emission, so the Single can finish even if the
    // user stream keeps emitting. For example, a non-subscriber with one purchase gives false ||
    // true = true.
    return Single.zip(
      userService.getUser().first(Option.empty()).onErrorReturnItem(Option.empty()),
      rxBilling
        .getPurchases("subs")
        .onErrorReturn { emptyList() },
      BiFunction { userOption: Option<User>, purchases: List<*> -> userOption.orNull()?.isSubscriber() ?: false || purchases.isNotEmpty() }
    )
  }

  /**
   * With null extras the previous field values are kept. If no story was loaded before, reading
   * currentNews below throws.
   */
  fun loadFromBundle(extras: Bundle?) {
    extras?.let {
      currentNews = it.getSerializable("current_story_key") as News
      newsIndex = it.getInt("news_index_key", 0)
      // A missing title key gives an empty string rather than null.
      sectionTitle = it.getString("section_title_key") ?: ""
      nextStoryTitle = it.getString("next_story_title_key") ?: ""
    }

    locked = ContentTypeUtils.isLocked(currentNews)
    // This may emit SetStoryData synchronously when the ads config is already cached, so it can
    // come before OnViewInit. On first use it only starts the load.
    renderState()

    // A market timezone that is not configured becomes null in OnViewInit.
    val marketTimezone: MarketTimezone? = getMarketTimezoneOption().orNull()

    viewState.value = OnViewInit(currentNews, marketTimezone) to OnCreateStoryDetailViewStateHandler
    loadCommentCount(currentNews.url)
  }

  /**
   * The emitted state carries currentNews.url read when the result arrives, not the url argument.
   * A failure is only logged.
   */
  fun loadCommentCount(url: String?) {
    // viewState.value may only be set on the main thread, hence observeOn.
    disposables.add(newsService.getFacebookShareCount(url)
      .subscribeOn(AppSchedulers.io())
      .observeOn(AppSchedulers.ui())
      .subscribe(
        Consumer { facebookGraphShare ->
          viewState.value =
            UpdateFacebookCommentIcon(facebookGraphShare.commentCount, this.currentNews.url) to
            UpdateCommentIconViewStateHandler
        },
        Consumer { e ->
          LogEntriesService.logErrorToConsole(
            tag,
            e.message ?: "",
            "Error loading facebook comments"
          )
        }
      ))
  }

  /**
   * Renders the current story with the cached ads configuration, loading the configuration first if needed.
   */
  fun renderState() {
    // On the first call adsConfig is null, so loadAdsConfig runs and calls back here after
    // success. If the load fails, nothing is rendered and the next renderState call tries again.
    adsConfig?.let { renderStory(currentNews, it.first, it.second) } ?: loadAdsConfig()
  }

  private var adsConfig: Pair<Ads, Boolean>? = null
  private fun loadAdsConfig() {
    // Zipping with the single-item subscription flowable yields at most one pair, even if getAds
    // emits more.
    disposables.add(Flowable.zip(
      sectionService.getAds(),
      checkSubscribed().toFlowable(),
      BiFunction { ads: Ads, isSubscribed: Boolean -> ads to isSubscribed }
    )
      // The config is read from the database, which is never read on the main thread.
      .subscribeOn(AppSchedulers.io())
      .observeOn(AppSchedulers.ui())
      .subscribe(
        Consumer { adsInfo ->
          this.adsConfig = adsInfo
          renderState()
        },
        Consumer {
          LogEntriesService.logErrorToConsole(
            tag,
            "Empty Data Found.",
            "No ads configuration available"
          )
        }))
  }

  /**
   * A null story returns without emitting any state.
   */
  private fun renderStory(story: News?, ads: Ads?, isSubscribed: Boolean) {
    story ?: return

    val cssStoryName = getCssStoryName(getContext())
    // Placeholders are replaced in order. For example, a subscriber viewing a subscriber-only
    // story gets "true" for the pill flag, and a device whose isTablet resource is true gets
    // padding "24" instead of "16".
    val htmlContent = getString(R.string.html_story)
      .replace("/* %story_css% */", cssStoryName)
      .replace(
        "%subscriber_only%",
        getString(R.string.news_subscriber_message)
      )
      .replace(
        "%display_subscriber_only_pill%",
        "${isSubscribed && story.isSubscriberOnly}"
      )
      .replace(
        "%content_horizontal_padding%",
        if (getContext().resources.getBoolean(R.bool.isTablet)) "24" else "16"
      )
      .replace(
        "<!-- %dateline_placeholder% -->",
        buildDateline(story, getContext())
      ).replace(
        "<!-- %content_placeholder% -->",
        StoryDetailBaseUI.buildContent(story, getContext(), ads, isTablet(getApplication<Application>()))
      )

    // The state carries the currentNews field rather than the story parameter. On the renderState
    // path these are the same object.
    viewState.value = SetStoryData(
      currentNews,
      ads,
      isSubscribed,
      htmlContent
    ) to ShowNewsContentViewStateHandler
  }

  private fun getCssStoryName(context: Context): String {
    return context.resources.getString(R.string.css_story)
  }

  /**
   * A null or empty dateline replaces the placeholder with an empty string, so no dateline markup
   * is added.
   */
  private fun buildDateline(story: News, context: Context): String {
    val dateLine = story.dateLine
    return if (dateLine != null && dateLine.isNotEmpty()) {
      context.resources.getString(R.string.html_story_dateline).replace("%dateline%", dateLine)
    } else {
      ""
    }
  }

  fun getViewState(): LiveData<Pair<StoryDetailViewState, ViewHandler<*>>> {
    return viewState
  }

  /**
   * linkPending stays true until setLinkPending(false) is called from outside, so every later link
   * tap is ignored until then.
   */
  fun showContentAction(url: String, currentNews: News, ads: Ads) {
    // linkPending is used to prevent clicking on multiple links at a time.
    if (linkPending) {
      return
    }

    linkPending = true
    viewState.value = StoryContentActionViewData(url, currentNews, ads) to StoryContentActionViewStateHandler
  }

  /**
   * The dummy path is chosen only when neither the formatted section name nor the asset type
   * starts with "gallery". For example, an assetType of "galleryStory" takes the network path.
   */
  fun loadGallery(news: News) {
    // load dummy leadItems unless it is a gallery story
    if (!AndroidCommons.formatSectionName(news.sectionName).startsWith("gallery", ignoreCase = true) &&
      !news.assetType.startsWith("gallery", ignoreCase = true)
    ) {
      viewState.postValue(
        SetGallery(
          getDummyLeadItemList(news)
        ) to ShowGalleryViewStateHandler
      )
    } else {
      // There is no observeOn here, so results and errors arrive on the io scheduler; that is why
      // postValue is used. A failure is only logged.
      disposables.add(newsService.getPhotoGalleryLeadItems(
        news.href.split("https://api.publisher.example/mobile-api/v1/publications/").let { it[1] },
        news.title.toString(),
        news.sectionName
      ).subscribeOn(AppSchedulers.io()).subscribe(
        Consumer { leadItems -> viewState.postValue(SetGallery(leadItems) to ShowGalleryViewStateHandler) },
        Consumer { throwable ->
          LogEntriesService.logErrorToConsole(
            tag,
            "Failed to Load Photo Gallery.",
            throwable.message.toString()
          )
        }
      ))
    }
  }

  /**
   * Keeps only the lead items whose thumbnail equals the story's thumbnail. For example, three
   * lead items with one match give a list of one, and a null list gives an empty list.
   */
  private fun getDummyLeadItemList(news: News): List<LeadItem> {
    val leadItems = news.leadItems
      ?.filter { news.thumbnail == it.thumbnail }

    return leadItems.toOption()
      .getOrElse { emptyList() }
  }

  fun getCurrentNews() = currentNews

  /**
   * False when the story has no lead items or none has assetType "videoIngest".
   */
  val hasPlayableMedia: Boolean get() = currentNews.leadItems?.any { it.assetType == "videoIngest" } == true

  fun getLeadAssetParams() = hasPlayableMedia

  fun getStoryDetailState() = sectionTitle

  fun onShowMoreStoriesClicked(context: Context) = showMoreStories(context)

  fun handleArguments(args: Bundle?) = loadFromBundle(args)

  fun isScrollEventSent() = scrollEventSent

  fun setScrollEventSent(sent: Boolean) {
    scrollEventSent = sent
  }

  fun setPaused(paused: Boolean) {}

  /**
   * The story rendered is currentNews, not the one at url; url is only used for the comment count.
   */
  fun loadStory(url: String?) {
    renderState()
    loadCommentCount(url)
  }

  fun getMarketTimezone() = getMarketTimezoneOption()

  fun closeStopPanel() {}

  fun getMarketTimezoneOption(): Option<MarketTimezone> {
    return sectionService.getMarketTimezone()
  }

  /**
   * Callers must reset this to false after handling a link, or showContentAction keeps ignoring
   * taps.
   */
  fun setLinkPending(pending: Boolean) {
    this.linkPending = pending
  }

  fun getSectionTitle(): String {
    return this.sectionTitle
  }

  fun getNextStoryTitle(): String {
    return this.nextStoryTitle
  }

  fun getNewsIndex(): Int {
    return this.newsIndex
  }

  fun isLocked(): Boolean {
    return locked
  }

  fun setSeriesListShown(shown: Boolean) {
    seriesListShown = shown
  }

  fun getSeriesListShown(): Boolean {
    return seriesListShown
  }

  /**
   * If the story has no series or series stories, no sheet is shown, but the tracking call below
   * still runs.
   */
  fun showMoreStories(context: Context) {

    currentNews.storiesTout?.stories?.let { storyList ->
      val storyNewsList = Flowable.fromIterable(storyList).flatMap { newsService.findNewsByStoryId(it.id, currentNews.sectionName) }.toList().toFlowable()
      // Supplies a (story, read flag) pair for each series story. The read flag becomes the second
      // StoryItem argument.
      val storyReadStatusItems = newsService.checkStoryAccess(storyList)
      // Added to disposables, so a load still running when the screen goes shows no sheet.
      disposables.add(Flowable.zip(
        storyReadStatusItems,
        storyNewsList,
        BiFunction { storyReadStatus: List<Pair<LeadItem.Story, Boolean>>, news: List<News> ->
          storyReadStatus.map { storyTuple ->
            Triple(
              storyTuple.first,
              storyTuple.second,
              news.find { it.id == storyTuple.first.id }
            )
          }.map { storyTriple ->
            StoryItem(
              storyTriple.first.id == currentNews.id,
              storyTriple.second,
              storyTriple.first,
              storyTriple.third?.isSubscriberOnly ?: false,
              storyTriple.third?.isLockClosed() ?: false
            )
          }
        }
      )
        .subscribeOn(AppSchedulers.io())
        .observeOn(AppSchedulers.ui())
        .subscribe(
          Consumer { storyItems ->
            SeriesToutBottomSheetFragment
              .newInstance(currentNews, storyItems)
              .show((context as FragmentActivity).supportFragmentManager, toutFragmentTag)
          },
          Consumer { throwable ->
            LogEntriesService.logErrorToConsole(
              tag, "Failed to get story read state", throwable.message ?: ""
            )
          }
        ))
    }

    // This runs whether or not the sheet loads. trackSeriesNavigation sends nothing when the story
    // has no series.
    trackSeriesNavigation(
      "More Stories in Series",
      "Series Navigation List",
      currentNews
    )
  }

  fun closeSeriesList(context: Context, news: News) {
    dismissSeriesList(context)
    trackSeriesNavigation(
      "Series List Closed",
      "Series Navigation List",
      news
    )
  }

  /**
   * Does nothing when no FragmentActivity can be found or no fragment has the tout tag.
   */
  private fun dismissSeriesList(context: Context) {
    context.findFragmentActivity()
      ?.supportFragmentManager
      ?.apply {
        findFragmentByTag(toutFragmentTag)
          ?.let {
            beginTransaction()
              .apply {
                remove(it)
                commit()
              }
          }
      }
  }

  /**
   * The story is saved before the sheet closes. Choosing the story already on screen only closes
   * the sheet.
   */
  fun openStory(context: Context, story: LeadItem.Story, news: News) {
    newsService.saveStory(story)
    dismissSeriesList(context)
    if (story.id != news.id) {
      openSeriesStory(context, story, news)
    }
  }

  /**
   * The new screen receives the story id to load instead of a serialised story. Its news index is
   * 0, and flags mark it as a single story opened from the series list.
   */
  private fun openSeriesStory(context: Context, story: LeadItem.Story, currentStory: News) {
    Intent(context, StoryDetailActivity::class.java)
      .apply {
        putExtra("load_news_id_key", story.id)
        putExtra("news_index_key", 0)
        putExtra("section_title_key", currentStory.sectionName)
        putExtra("is_single_story", true)
        putExtra("is_opened_from_series_list", true)
        ContextCompat.startActivity(context, this, null)
      }
  }

  /**
   * The series title is sent both as the page name and in the context data.
   */
  private fun trackSeriesNavigation(link: String, action: String, news: News) {
    news.storiesTout?.let { series ->
      omnitureService.trackLink(
        pageSection = news.sectionName,
        pageName = series.title,
        linkTypeId = "appseriesnavigation",
        linkName = link,
        contextData = mapOf("appnav" to action, "appseriesname" to series.title)
      )
    }
  }

  /**
   * A null title is sent as an empty page name. The section comes from showsInSection after
   * formatting.
   */
  fun trackExternalLink(currentNews: News) {
    currentNews.apply {
      omnitureService.trackLink(
        pageSection = SectionNameFormatter.format(showsInSection),
        pageName = title ?: "",
        pageLevel = OmnitureService.PageLevel.Story,
        linkTypeId = "appexternallink",
        linkName = "External Link"
      )
    }
  }

  /**
   * After dispose, any pending callbacks are cancelled, and any disposable added later is disposed
   * at once.
   */
  override fun onCleared() {
    super.onCleared()
    disposables.dispose()
  }
}
