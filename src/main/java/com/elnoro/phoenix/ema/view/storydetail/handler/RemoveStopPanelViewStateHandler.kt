/*
 * Reacts to a RemoveStopPanelState on whichever side the context holds. For a StoryDetailActivity
 * it restores the adhesion ad container or marks it pending, and for a StoryDetailFragment it
 * passes the state's visible flag to hideStopPanel; other activity or fragment classes are
 * ignored.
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
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.RemoveStopPanelState
import com.kansascity.trueblue.R

object RemoveStopPanelViewStateHandler : ViewHandler<RemoveStopPanelState> {

    /**
     * Passes visible through unchanged, so what true or false means is decided by hideStopPanel.
     */
    private fun applyStopPanelVisibility(fragment: StoryDetailFragment, visible: Boolean) {
        fragment.hideStopPanel(visible)
    }

    private fun applyActivityStopPanel(activity: StoryDetailActivity) {
        // Re-shows the adhesion ad container only when ads are allowed. Otherwise the activity
        // records them as pending.
        if (activity.canShowAdhesionAds) {
            activity.findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)
                .apply { visibility = View.VISIBLE }
        } else {
            activity.isAdhesionAdPending = true
        }
    }

    override fun <V : BaseViewModel> RemoveStopPanelState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // An Either holds exactly one side, so only one of the mapLeft and map blocks below runs
        // for a given call.
        context.mapLeft {
            if (it is StoryDetailActivity) {
                applyActivityStopPanel(it)
            }
        }
        context.map {
            if (it is StoryDetailFragment) {
                applyStopPanelVisibility(it, visible)
            }
        }
    }
}
