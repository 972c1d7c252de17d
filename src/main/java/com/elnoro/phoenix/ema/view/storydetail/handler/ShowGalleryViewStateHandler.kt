/*
 * Handles a SetGallery state by building an action that opens the photo viewer with the lead
 * items, the current news and the fragment's byline. Depending on the story's index, the action is
 * either handed to the shared view model or run at once.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SetGallery
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel

object ShowGalleryViewStateHandler : ViewHandler<SetGallery> {
    override fun <V : BaseViewModel> SetGallery.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only the fragment side is handled; `as` throws if the fragment or the view model is of
        // another type.
        context.map { fragment ->
            showGallery(fragment as StoryDetailFragment, viewModel as StoryDetailViewModel, leadItems)
        }
    }

    private fun showGallery(storyDetailFragment: StoryDetailFragment, storyDetailViewModel: StoryDetailViewModel, leadItems: List<LeadItem>) {
        // The lambda reads the activity when it runs rather than when it is built, so a fragment
        // detached by then opens nothing.
        val showGalleryAction = {
            storyDetailFragment.activity?.let {
                AndroidCommons.openPhotoViewer(it, leadItems, storyDetailViewModel.currentNews, storyDetailFragment.byline)
            }
        }
        // The first story routes the action through the shared view model; later ones open the gallery directly.
        if (storyDetailViewModel.newsIndex == 0) {
            storyDetailFragment.sharedStoryDetailViewModel.withNews(storyDetailViewModel.currentNews, showGalleryAction)
        } else {
            showGalleryAction()
        }
    }
}
