/*
 * Passes a comment count from the state to the shared story view model when the handler runs with
 * a StoryDetailFragment. Only positive counts reach updateCommentCount; zero and negative counts
 * are dropped.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.UpdateFacebookCommentIcon

object UpdateCommentIconViewStateHandler: ViewHandler<UpdateFacebookCommentIcon>  {

    private fun StoryDetailFragment.setCommentCount(commentCount: Int, url: String) {
        if(commentCount > 0) {
            sharedStoryDetailViewModel.updateCommentCount(url, commentCount)
        }
    }

    override fun <V : BaseViewModel> UpdateFacebookCommentIcon.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only the Fragment side acts: an activity context is ignored, and a fragment of another
        // type fails the cast.
        context.map { fragment ->
            (fragment as StoryDetailFragment).setCommentCount(commentCount, url)
        }
    }
}
