/*
 * Runs the story detail screen. It takes content either from a news id in the intent, loaded by
 * the activity view model, or from the static newsWithAdsList that launchForResult stores before
 * starting the activity. Fragments call back when a story is swiped to, the next story is asked
 * for, or video rotates. The activity passes these on as index updates, interstitials, tracking
 * and the current news for the two view models. Both view models' view-state LiveData go through
 * handleViewState. The canShowAdhesionAds and isAdhesionAdPending flags control whether the
 * adhesion ad container is shown now or marked pending.
 */
package com.elnoro.phoenix.ema.view.storydetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter
import com.elnoro.phoenix.ema.util.common.fadeOut
import com.elnoro.phoenix.ema.util.common.getNewsUrl
import com.elnoro.phoenix.ema.util.common.handleViewState
import com.elnoro.phoenix.ema.util.common.isLargeScreen
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailEvent
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailAction
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel
import kotlinx.android.synthetic.main.activity_story_detail.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the listener for both story fragments and as the click handler whose only action is
 * going back.
 */
class StoryDetailActivity : AppCompatActivity(), StoryDetailFragment.StoryDetailListener,
    StoryDetailViewPagerFragment.StoryDetailViewPagerFragmentActions, View.OnClickListener {

    /**
     * Both intent flags default to false when the extra is missing.
     */
    private val isOpenedFromSeriesList by lazy {
        intent.getBooleanExtra("is_opened_from_series_list", false)
    }

    val isSingleStory by lazy {
        intent.getBooleanExtra("is_single_story", false)
    }

    private val storyDetailActivityViewModel: StoryDetailActivityViewModel by viewModel()
    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by viewModel()
    /**
     * Starts false and is never set to true in this class, so early calls to showAdhesionAds only
     * mark the ad as pending.
     */
    var canShowAdhesionAds = false
    var isAdhesionAdPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_detail)
        // Runs before content loads, so ad visibility depends only on isSingleStory and screen
        // size.
        updateAdsVisibility()

        // Phones and tablets load content here. A news id in the intent wins over the static list,
        // and an empty list ends the activity with result code 3.
        when (intent.getStringExtra("load_news_id_key")) {
            null -> when (newsWithAdsList.isEmpty()) {
                true -> finishWithResult()
                else -> setContent()
            }
            else -> loadNewsById()
        }
        observeViewModels()
    }

    /**
     * The index is set first so that the interstitial's section title and the tracking match the
     * story just selected.
     */
    override fun swipeToSelectStory(storyPosition: Int, news: News?, isOpenFromNextStoryFooter: Boolean?) {
        storyDetailActivityViewModel.setNewsIndex(storyPosition)
        showSectionInterstitial()
        registerTracking(news, isOpenFromNextStoryFooter ?: false)
        sharedStoryDetailViewModel.setCurrentNews(news)
    }

    override fun trackStorySelected(currentNews: News, navMode: OmnitureService.AppNav, sectionTitle: String, currentNewsByLine: String) {
        storyDetailActivityViewModel.trackStorySelected(this, currentNews, navMode, sectionTitle, currentNewsByLine)
    }

    /**
     * Requires the container to hold a StoryDetailViewPagerFragment, because the unchecked cast
     * throws for any other fragment or for none.
     */
    override fun onShowNextStory() {
        (this.supportFragmentManager.findFragmentById(R.id.storyDetailFragmentContainer) as StoryDetailViewPagerFragment)
            .showNextStory()
    }

    override fun onDestroy() {
        // The ad view is released before super.onDestroy tears the activity down.
        storyDetailActivityViewModel.destroyAdView()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        storyDetailActivityViewModel.resumeAds()
    }

    override fun onPause() {
        super.onPause()
        storyDetailActivityViewModel.pauseAds()
    }

    override fun onFullScreenRotation(isLandscapeVideo: Boolean) {
        storyDetailActivityToolbar.visibility = if (isLandscapeVideo) View.GONE else View.VISIBLE
        storyAdhesionAdsContainer.visibility = if (!isLandscapeVideo) View.VISIBLE else View.GONE
    }

    private fun hideLoadingIndicator() {
        loading_indicator?.fadeOut(250)
    }

    private fun showLoadingIndicator() {
        loading_indicator?.visibility = View.VISIBLE
    }

    private fun observeViewModels() {
        storyDetailActivityViewModel.getViewState().observe(this, Observer {
            // Pair.first is the state and second is cast unchecked to the handler type of that
            // view model.
            this.handleViewState(it.first, it.second as ViewHandler<StoryDetailAction>, storyDetailActivityViewModel)
        })

        sharedStoryDetailViewModel.getViewState().observe(this, Observer {
            this.handleViewState(it.first, it.second as ViewHandler<SharedStoryDetailEvent>, sharedStoryDetailViewModel)
        })
    }

    override fun onClick(v: View?) {
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Only request code 200 is handled here; other results just reach the superclass.
            requestCode == 200 -> appShareCallback(data)
        }
    }

    // Tracks the app picked in the share chooser, then launches it
    private fun appShareCallback(data: Intent?) {
        val clickedComponent = data?.component

        if (data != null && clickedComponent != null) {
            // The chooser result is tracked and relaunched only when it names a non-empty
            // component.
            if (!TextUtils.isEmpty(clickedComponent.flattenToShortString())) {

                val clickedPackage = clickedComponent.packageName
                val sectionTitle = data.extras?.getString("currentSectionTitle") ?: ""
                val storyTitle = data.extras?.getString("storyTitle") ?: ""
                val params = data.extras?.getSerializable("params") as HashMap<String, String>
                // The share counts as Home level when the story's section title equals the
                // application's section name, and as Section level otherwise.
                val pageLevel = if (sectionTitle == PhoenixApplication.getSectionName()) OmnitureService.PageLevel.Home else OmnitureService.PageLevel.Section

                storyDetailActivityViewModel.trackAppShare(SectionNameFormatter.format(sectionTitle), storyTitle, pageLevel, clickedPackage, params)
                // The returned intent is started as-is, so the chosen app opens after tracking.
                startActivity(data)
            }
        }
    }

    override fun resizeStoryDetailFragment(storyDetailFragment: StoryDetailFragment) {
    }

    override fun updateStoryDetailMargins(storyDetailFragment: StoryDetailFragment) {
    }

    private fun updateAdsVisibility() {
        // Ads are hidden only for a single story on a large screen. A deeplinked story on a phone
        // gives isSingleStory true and isLargeScreen false, so the condition is true and ads are
        // shown.
        when (!isSingleStory || isLargeScreen().not()) {
            true -> showAdhesionAds()
            else -> hideAdhesionAds()

        }
    }

    private fun loadNewsById() {
        showLoadingIndicator()
        // A missing id or section title is passed on as an empty string.
        storyDetailActivityViewModel.loadNewsStory(intent.getStringExtra("load_news_id_key") ?: "",
            intent.getStringExtra("section_title_key") ?: "", isOpenedFromSeriesList)
    }

    private fun setContent() {
        hideLoadingIndicator()
        // The view model gets the static list that launchForResult set, together with the intent's
        // index and story extras.
        storyDetailActivityViewModel.handleIntent(intent, newsWithAdsList, isSingleStory)
    }

    private fun finishWithResult() {
        // Result code 3 tells the launching activity that no list was available to show.
        setResult(3)
        finish()
    }

    private fun showSectionInterstitial() {
        storyDetailActivityViewModel.showSectionInterstitial(storyDetailActivityViewModel.getSectionTitle())
    }

    override fun onBackPressed() {
        // Single stories skip the view model's back handling and simply close.
        if (!isSingleStory) {
            storyDetailActivityViewModel.handleBackPressed()
        }
        super.onBackPressed()
    }

    fun showAdhesionAds() {
        when(canShowAdhesionAds) {
            true -> storyAdhesionAdsContainer.visibility = View.VISIBLE
            else -> isAdhesionAdPending = true
        }
    }

    fun hideAdhesionAds() {
        // Clears the pending flag, so a hidden ad is not treated as waiting to appear.
        isAdhesionAdPending = false
        storyAdhesionAdsContainer.visibility = View.GONE
    }

    private fun registerTracking(news: News?, isOpenFromNextStoryFooter: Boolean) {
        news?.apply {
            // A null url is tracked as an empty string.
            val url = this@StoryDetailActivity.getNewsUrl(this)

            storyDetailActivityViewModel.trackNewsEngagement(news, url ?: "",
                if (isOpenFromNextStoryFooter) "Link_nextstory" else OmnitureService.AppNav.SWIPE.value
           )
        }
    }
    companion object {
        /**
         * Shared across instances and replaced on every launchForResult, so it holds the list from
         * the most recent launch.
         */
        var newsWithAdsList: List<Any> = listOf()
        var currentSectionTitle: String? = null
            private set
        var currentStoryTitle: String? = null
            private set
        var currentParams: String? = null
            private set

        fun launchForResult(activity: Activity, newsWithAdsList: List<Any>, news: News,
                            sectionName: String, newsIndex: Int, openFromDeeplink: Boolean = false) {

            val intent = Intent(activity, StoryDetailActivity::class.java)

            // The list goes into a static field instead of the intent, so the activity must be
            // started through this method for the list to be present.
            StoryDetailActivity.newsWithAdsList = newsWithAdsList
            intent.putExtra("current_story_key", news)
            intent.putExtra("section_title_key", sectionName)
            intent.putExtra("news_index_key", newsIndex)
            intent.putExtra("open_from_deeplink_key", openFromDeeplink)
            // A deeplink launch is always a single story, which affects ad visibility and back
            // handling.
            intent.putExtra("is_single_story", openFromDeeplink)

            // Request code 10 lets the caller spot this activity's result, including code 3 for an
            // empty list.
            activity.startActivityForResult(intent, 10)
        }
    }
}
