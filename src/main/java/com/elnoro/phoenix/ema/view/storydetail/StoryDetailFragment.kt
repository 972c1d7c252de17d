/*
 * Shows one news story in a fragment. The story and its per-story state live in
 * StoryDetailViewModel, which is filled from the arguments bundle that newInstance builds.
 * SharedStoryDetailViewModel carries events that other screens also see, such as scroll reports
 * and the stop panel type. onCreate starts observing both view models and hands over the arguments
 * before any view exists, and onViewCreated then wires clicks, the app bar offset listener, video
 * margins and content margins. A paywall or account stop panel lives as a child fragment under one
 * tag: setStopPanel replaces it, view creation removes it, and onStart reports it back to the
 * shared view model.
 */
package com.elnoro.phoenix.ema.view.storydetail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.Option
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.analytics.AnalyticsHelper
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.handleViewState
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebView
import com.elnoro.phoenix.ema.util.ui.FullScreenChromeClient
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.createaccountstoppanel.CreateAccountStopPanelFragment
import com.elnoro.phoenix.ema.view.fragment.MainStageAreaView
import com.elnoro.phoenix.ema.view.paywall.StopPaywallFragment
import com.elnoro.phoenix.ema.view.paywall.SubscriberOnlyPaywallFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailEvent
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPanelType
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewState
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Listens to app bar offsets so that the first collapse of the bar can be reported as a scroll,
 * and only the story at index 0 registers itself.
 */
class StoryDetailFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {

  private val storyDetailViewModel: StoryDetailViewModel by viewModel()

  /**
   * Koin's sharedViewModel scopes this to the host activity, so other fragments in that activity
   * get the same instance.
   */
  val sharedStoryDetailViewModel: SharedStoryDetailViewModel by sharedViewModel()

  /**
   * onAttach sets this only when the context implements StoryDetailListener. Otherwise it stays
   * null and every listener call is skipped.
   */
  var listener: StoryDetailListener? = null
    private set

  // Inflated once and returned again on later view creations.
  private var cachedView: View? = null
  /**
   * Assigned from outside this class. onPause and handleBackPressed use it to leave fullscreen
   * video.
   */
  var webChromeClient: FullScreenChromeClient? = null

  val currentStory: News get() = storyDetailViewModel.getCurrentNews()

  /**
   * Empty when no context is attached, because resources cannot be read then.
   */
  val byline: String
    get() = context?.let {
      StoryDetailBaseUI.byLineText(currentStory, resources.getString(R.string.image_byline), resources.getString(R.string.image_byline_and))
    } ?: ""

  /**
   * Reads the same id as newsId, and gives an empty string when the id is null.
   */
  val storyId: String get() = storyDetailViewModel.getCurrentNews().id ?: ""

  val newsId: String get() = storyDetailViewModel.getCurrentNews().id ?: ""

  /**
   * A null published date gives an empty string instead of a formatted time.
   */
  val publishedTimeText: String get() = storyDetailViewModel.getCurrentNews().publishedDate?.toLong()?.let { TimeUtils.formatTimestamp(it) }.orEmpty()

  val showsInSection: String get() = storyDetailViewModel.getCurrentNews().showsInSection ?: ""

  val storyTitle: String get() = storyDetailViewModel.getCurrentNews().title ?: ""

  val storyUrl: String get() = storyDetailViewModel.getCurrentNews().url ?: ""

  val storyDetailState: String get() = storyDetailViewModel.getStoryDetailState()

  /**
   * Hides and then removes under commitAllowingStateLoss, so it also runs after state has been
   * saved without throwing.
   */
  private fun removeStopPanel() {
    val stopPanelFragment = childFragmentManager.findFragmentByTag("STOP_PANEL_FRAGMENT_TAG")
    if (stopPanelFragment != null) {
      childFragmentManager.beginTransaction().hide(stopPanelFragment).remove(stopPanelFragment).commitAllowingStateLoss()
    }
  }

  /**
   * The cast requires the view's parent to be a FrameLayout. Left and right margins take the given
   * dimension, and the top margin always takes the 16dp resource. The isAdded check matters
   * because resources throws when the fragment is detached.
   */
  private fun setMargins(view: View, dimen: Int) {
    if (isAdded) {
      val params = view.layoutParams as FrameLayout.LayoutParams
      params.leftMargin = resources.getDimension(dimen).toInt()
      params.rightMargin = resources.getDimension(dimen).toInt()
      params.topMargin = resources.getDimension(R.dimen.common_16dp_dimen).toInt()
      view.layoutParams = params
    }
  }

  /**
   * Each stream emits a state paired with a handler, and the handler is cast to the matching type
   * for handleViewState. The fragment is the lifecycle owner here because this runs in onCreate,
   * before any view lifecycle exists.
   */
  private fun observeViewModels() {
    storyDetailViewModel.getViewState().observe(this, Observer { pair ->
      handleViewState(pair.first, pair.second as ViewHandler<StoryDetailViewState>, storyDetailViewModel)
    })
    sharedStoryDetailViewModel.getViewState().observe(this, Observer { pair ->
      handleViewState(pair.first, pair.second as ViewHandler<SharedStoryDetailEvent>, sharedStoryDetailViewModel)
    })
  }

  /**
   * Maps the fragment under the stop panel tag back to its StopPanelType and sends it to the
   * shared view model. If there is no panel, or the fragment is of an unknown type, nothing is
   * sent. CreateAccount is rebuilt with an empty market name.
   */
  private fun updateStopPanel() {
    childFragmentManager.findFragmentByTag("STOP_PANEL_FRAGMENT_TAG")?.let {
      when (it) {
        is StopPaywallFragment -> StopPanelType.Subscribe
        is CreateAccountStopPanelFragment -> StopPanelType.CreateAccount("")
        is SubscriberOnlyPaywallFragment -> StopPanelType.SignIn
        else -> null
      }
    }?.let { stopPanelToShow -> sharedStoryDetailViewModel.setStopPanelType(stopPanelToShow) }
  }

  private fun setupParallax() {
    view?.findViewById<MainStageAreaView>(R.id.mainStageAreaView)?.addViewParallaxEffect(view?.findViewById<AppBarLayout>(R.id.appBarLayout))
  }

  /**
   * Only the story at news index 0 registers for offsets, so no other story can send the scroll
   * event.
   */
  private fun addOffsetListener() {
    if (storyDetailViewModel.getNewsIndex() == 0) {
      requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(this)
    }
  }

  /**
   * Shows the lead asset once the view and the activity exist. Parallax is set up again in
   * onViewCreated as well.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    view?.findViewById<MainStageAreaView>(R.id.mainStageAreaView)?.showLeadAsset(storyDetailViewModel.getCurrentNews(), storyDetailViewModel.getLeadAssetParams())
    setupParallax()
  }

  private fun setClickListeners() {
    requireView().findViewById<ConstraintLayout>(R.id.toutContainer).setOnClickListener { storyDetailViewModel.onShowMoreStoriesClicked(requireContext()) }
    requireView().findViewById<MaterialButton>(R.id.showMoreStoriesButton).setOnClickListener { storyDetailViewModel.onShowMoreStoriesClicked(requireContext()) }
  }

  fun resizeStoryDetail() {
    listener?.resizeStoryDetailFragment(this)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    listener = context as? StoryDetailListener
  }

  /**
   * Observation starts before handleArguments reads the bundle. retainInstance keeps this
   * instance, and with it cachedView, across configuration changes.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    observeViewModels()
    storyDetailViewModel.handleArguments(this.arguments)
    retainInstance = true
  }

  fun resumeWebView() {
    view?.findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.onResume()
  }

  /**
   * Inflates only once. Later calls return the same view object, including its WebView, instead of
   * a new one.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    if (cachedView == null) {
      cachedView = inflater.inflate(R.layout.fragment_story_detail, container, false)
    }
    return cachedView
  }

  /**
   * Defaults to landscape whenever the device is not portrait. In landscape the sides get
   * story_landscape_margin, and in portrait they get common_0dp_dimen. Top story cells also get
   * bottom padding of story_detail_footer_title_margin_bottom.
   */
  fun updateContentMargins(isLandscape: Boolean = !isPortrait()) {

    if (isAdded) {
      val margin = if (isLandscape) {
        R.dimen.story_landscape_margin
      } else {
        R.dimen.common_0dp_dimen
      }
      setMargins(requireView().findViewById<ConstraintLayout>(R.id.storyDetailContent), margin)
      if (storyDetailViewModel.getCurrentNews().newsType == NewsType.TOP_STORY_CELL) {
        view?.findViewById<ViewGroup>(R.id.storyDetailContent)?.setPadding(0, 0, 0, resources.getDimension(R.dimen.story_detail_footer_title_margin_bottom).toInt())
      }
    }
  }

  /**
   * Reports a scroll at most once per story. The first non-zero offset sends onStoryScrolled and
   * sets the flag, and later offsets are then ignored. An offset of 0 never counts.
   */
  override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
    if (!storyDetailViewModel.isScrollEventSent() && verticalOffset != 0) {
      sharedStoryDetailViewModel.onStoryScrolled(storyDetailViewModel.getCurrentNews())
      storyDetailViewModel.setScrollEventSent(true)
    }
  }

  /**
   * Hides any fullscreen video before the base onPause runs.
   */
  override fun onPause() {
    if (webChromeClient?.isVideoFullscreen() == true) {
      webChromeClient?.onHideCustomView()
    }
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    storyDetailViewModel.setPaused(false)
    // Back from a link's app: the next link tap is handled again.
    storyDetailViewModel.setLinkPending(false)
  }

  override fun onStart() {
    super.onStart()

    // Runs on every start, so the shared view model's stop panel type matches whichever child
    // panel is present.
    updateStopPanel()
  }

  fun reloadStory() {
    storyDetailViewModel.loadStory(storyDetailViewModel.getCurrentNews().url)
  }

  fun updateMargins() {
    listener?.updateStoryDetailMargins(this)
  }

  fun updateTimeStamp() {
    // orNull turns the Option timezone into a nullable value for setTimeStamp.
    StoryDetailBaseUI.setTimeStamp(storyDetailViewModel.getMarketTimezone().orNull(), storyDetailViewModel.getCurrentNews().modifiedDate, requireView().findViewById<TextView>(R.id.timeStampTextView))
  }

  interface StoryDetailListener {
    fun onShowNextStory()
    fun onFullScreenRotation(isFullScreen: Boolean)
    fun resizeStoryDetailFragment(fragment: StoryDetailFragment)
    fun updateStoryDetailMargins(fragment: StoryDetailFragment)
  }

  /**
   * On phones, if the WebView is already in fullscreen video, the host gets true for landscape and
   * false for portrait. The page JavaScript that is called depends on the orientation. Content
   * margins are always applied with the portrait value here. The method ends by removing any stop
   * panel, which onStart later reports.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setClickListeners()
    addOffsetListener()
    if (!isTablet()) {
      if (requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView).isVideoFullscreen()) {
        listener?.onFullScreenRotation(!isPortrait())
      }
    }
    if (!isTablet()) {
      if (isPortrait()) {
        requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.loadUrl("javascript:adjustVideoMarginsPortrait();")
      } else {
        requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.loadUrl("javascript:adjustVideoMarginsLandscape();")
      }
    }

    setupParallax()
    updateContentMargins(false)
    removeStopPanel()
  }

  fun getViewSaved(): View? = cachedView

  /**
   * Returns true when there is no chrome client or the video is not fullscreen. Otherwise it
   * reloads the WebView and returns the negation of the client's onBackPressed, so a client result
   * of true gives false.
   */
  fun handleBackPressed(): Boolean = webChromeClient?.takeIf {
    (view?.findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.isVideoFullscreen() == true)
  }?.let {
    view?.findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.reload()
    !it.onBackPressed()
  } ?: true

  /**
   * An empty Option leaves the panel unchanged. Otherwise it builds the fragment for the given
   * type and replaces the container's content under the shared tag, so at most one panel is kept.
   * It uses a plain commit, unlike removeStopPanel.
   */
  fun setStopPanel(stopPanelType: Option<StopPanelType>) {
    stopPanelType.map {
      when (it) {
        StopPanelType.Subscribe -> StopPaywallFragment.newInstance(AnalyticsHelper.createPaywallAnalyticsData(storyDetailViewModel.getCurrentNews()))
        is StopPanelType.CreateAccount -> CreateAccountStopPanelFragment.newInstance(it.marketName, storyDetailViewModel.getCurrentNews().id ?: "")
        StopPanelType.SignIn -> SubscriberOnlyPaywallFragment.newInstance(AnalyticsHelper.createPaywallAnalyticsData(storyDetailViewModel.getCurrentNews()))
      }
    }.map {
      childFragmentManager.beginTransaction().replace(R.id.stop_paywall_container, it, "STOP_PANEL_FRAGMENT_TAG").commit()
    }
  }

  /**
   * Only sets the container to GONE. The view model is told to close the panel only when forced is
   * true.
   */
  fun hideStopPanel(forced: Boolean = false) {
    requireView().findViewById<FrameLayout>(R.id.stop_paywall_container).visibility = View.GONE
    if (forced) {
      storyDetailViewModel.closeStopPanel()
    }
  }

  fun pauseWebView() {
    view?.findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.onPause()
  }

  companion object {
    /**
     * Packs the arguments under string keys that handleArguments reads. putSerializable requires
     * News to be Serializable. The position becomes the news index, and index 0 enables scroll
     * reporting.
     */
    fun newInstance(sectionTitle: String, currentStory: News, position: Int, nextStoryTitle: String?, itemClicked: Boolean) =
      StoryDetailFragment()
        .apply {
          Bundle().apply {
            putString("section_title_key", sectionTitle)
            // The next story title may be null.
            putString("next_story_title_key", nextStoryTitle)
            putSerializable("current_story_key", currentStory)
            putInt("news_index_key", position)
            putBoolean("IS_ITEM_CLICKED", itemClicked)
          }.let {
            arguments = it
          }
        }
  }
}
