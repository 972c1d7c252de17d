/*
 * Handles a NewsData state on the Activity side of the Either. It stores the single news item in
 * StoryDetailActivity's shared list, copies intent extras into the view model, shows the story
 * pager and refreshes ads. The shared list must be assigned before showStoryDetailFragment, which
 * passes it to the pager. Fragment-side contexts are ignored.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.fadeOut
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.NewsData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel

object ShowNewsDataViewStateHandler : ViewHandler<NewsData> {

    /**
     * Expects a StoryDetailActivity and a StoryDetailActivityViewModel; any other type makes the
     * casts throw.
     */
    override fun <V : BaseViewModel> NewsData.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.mapLeft {
            it as StoryDetailActivity
            viewModel as StoryDetailActivityViewModel
            // Replaces the shared list with a one-element list, so the pager receives only this
            // story.
            StoryDetailActivity.newsWithAdsList = listOf(news)
            initializeStoryDetail(it, viewModel)
        }
    }

    private fun initializeStoryDetail(storyDetailActivity: StoryDetailActivity,
                                      storyDetailViewModel: StoryDetailActivityViewModel
    ) {
        // The loading indicator shown while the story loaded fades out over 250 ms as the fragment
        // is added.
        hideLoadingIndicator(storyDetailActivity)
        // Missing extras fall back to false, an empty title and index 0.
        storyDetailViewModel.trackingEnabled =
            storyDetailActivity.intent.getBooleanExtra("open_from_deeplink_key", false)
        storyDetailViewModel.sectionTitle =
            storyDetailActivity.intent.getStringExtra("section_title_key") ?: ""
        showStoryDetailFragment(storyDetailViewModel.sectionTitle,
            storyDetailActivity.intent.getIntExtra("news_index_key", 0)
            , storyDetailActivity, storyDetailViewModel)
        storyDetailViewModel.refreshAds()
    }

    private fun showStoryDetailFragment(sectionTitle : String?, newsIndex : Int, storyDetailActivity: StoryDetailActivity, storyDetailViewModel: StoryDetailActivityViewModel) {
        storyDetailViewModel.run {
            // A value of -1 means the index is still unset. Once set, it is kept, yet the pager
            // below always receives the intent's index rather than the view model's.
            if (this.newsIndex == -1) this.newsIndex = newsIndex
        }
        val storyDetailViewPagerFragment =
            StoryDetailViewPagerFragment.getInstance(sectionTitle.toString(),
                StoryDetailActivity.newsWithAdsList, newsIndex,
                true,
                storyDetailActivity.isSingleStory)
        // replace swaps out any fragment already in the container, and the section title is used
        // as its tag. commit schedules the transaction and does not run it immediately.
        storyDetailActivity.supportFragmentManager.beginTransaction().run {
            replace(R.id.storyDetailFragmentContainer,
                storyDetailViewPagerFragment, sectionTitle.toString())
            commit()
        }
    }

    private fun hideLoadingIndicator(storyDetailActivity: StoryDetailActivity) {
        // If the layout has no loading indicator, nothing happens.
        storyDetailActivity.findViewById<FrameLayout>(R.id.loading_indicator)?.run {
            fadeOut(250)
        }
    }
}
