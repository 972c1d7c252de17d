/*
 * Hides the story detail adhesion ad container when the HideAdsContainer state arrives. perform
 * acts only on an Activity context, which it casts to StoryDetailActivity; it then sets the
 * pending flag and collapses the container.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.customview.CustomFrameLayout
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.HideAdsContainer
import com.kansascity.trueblue.R

object HideAdsContainerViewStateHandler : ViewHandler<HideAdsContainer> {
    override fun <V : BaseViewModel> HideAdsContainer.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // mapLeft runs the block only for a Left, so a Fragment context does nothing, and an
        // Activity that is not a StoryDetailActivity fails the cast.
        context.mapLeft {
            hideAdsContainer(it as StoryDetailActivity)
        }
    }

    private fun hideAdsContainer(activity: StoryDetailActivity) {
        // Marked pending, so an ad that loads later shows the container again.
        activity.isAdhesionAdPending = true
        val adsContainer = activity.findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)
        adsContainer.visibility = View.GONE
    }
}
