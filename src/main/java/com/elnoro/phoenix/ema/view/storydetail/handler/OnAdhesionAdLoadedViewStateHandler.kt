package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.customview.CustomFrameLayout
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdhesionAdLoaded
import com.kansascity.trueblue.R

object OnAdhesionAdLoadedViewStateHandler : ViewHandler<AdhesionAdLoaded> {
    override fun <V : BaseViewModel> AdhesionAdLoaded.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.mapLeft {
            updateAdhesionState(it as StoryDetailActivity)
        }
    }

    private fun updateAdhesionState(activity: StoryDetailActivity) {
        // Set before the pending check so showAdhesionContainer sees the flag already true and
        // takes the visible branch.
        activity.canShowAdhesionAds = true
        // The container is shown only if it was marked pending earlier; otherwise its visibility is
        // left unchanged.
        if (activity.isAdhesionAdPending) {
            showAdhesionContainer(activity)
            activity.isAdhesionAdPending = false
        }
    }

    private fun showAdhesionContainer(activity: StoryDetailActivity) {
        if (activity.canShowAdhesionAds) {
            val adhesionContainer = activity.findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)
            adhesionContainer.visibility = View.VISIBLE
        } else {
            activity.isAdhesionAdPending = true
        }
    }
}
