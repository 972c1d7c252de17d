/*
 * Shows the story pager when a ShowStoryDetailViewPager state arrives with an activity. The pager
 * fragment is added to the activity's container only if the fragment manager holds none yet, so
 * repeated states do not rebuild it.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ShowStoryDetailViewPager

object ShowStoryDetailViewPagerHandler: ViewHandler<ShowStoryDetailViewPager> {
    /**
     * Replaces whatever fills storyDetailFragmentContainer with a new pager built from the state's
     * list and position; the section name, as text, is also used as the fragment tag.
     */
    private fun StoryDetailActivity.addViewPagerFragment(sectionName: String?, newsList: List<Any>, listPosition: Int, isSingleStory: Boolean) {
        val storyDetailViewPagerFragment = StoryDetailViewPagerFragment.getInstance(sectionName.toString(), newsList, listPosition, true, isSingleStory)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.storyDetailFragmentContainer, storyDetailViewPagerFragment, sectionName.toString())
        }.commit()
    }

    override fun <V : BaseViewModel> ShowStoryDetailViewPager.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // mapLeft runs the block only for the Activity side of the Either, so a Fragment context
        // does nothing; an activity other than StoryDetailActivity fails the cast.
        context.mapLeft { activity ->
            (activity as StoryDetailActivity).run {
                val storyDetailViewPagerFragment = supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().firstOrNull()
                // An already attached pager is left untouched rather than rebuilt at listPosition.
                storyDetailViewPagerFragment ?: addViewPagerFragment(this@perform.sectionName, this@perform.newsList, this@perform.listPosition, this@perform.isSingleStory)
            }
        }
    }
}
