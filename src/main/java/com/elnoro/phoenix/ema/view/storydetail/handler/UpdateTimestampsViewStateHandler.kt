/*
 * Reacts to an UpdateTimestamps state by finding the view-pager fragment in the story detail
 * activity's container and asking it to update its timestamps. A Fragment context is ignored.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.UpdateTimestamps

object UpdateTimestampsViewStateHandler: ViewHandler<UpdateTimestamps> {

    /**
     * The activity must be a StoryDetailActivity, or the unchecked cast throws a
     * ClassCastException.
     */
    override fun <V : BaseViewModel> UpdateTimestamps.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Only the activity side of the context is handled
        context.mapLeft { activity -> (activity as StoryDetailActivity).refreshTimestamps() }
    }

    /**
     * Does nothing when the container is empty or holds another fragment type, because of the safe
     * cast and the null-safe call.
     */
    private fun StoryDetailActivity.refreshTimestamps() {
        (supportFragmentManager.findFragmentById(R.id.storyDetailFragmentContainer)
            as? StoryDetailViewPagerFragment)
            ?.updateTimestamps()
    }

}
