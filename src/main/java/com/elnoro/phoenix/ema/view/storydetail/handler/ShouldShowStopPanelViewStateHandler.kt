/*
 * Applies a ShouldShowStopPaywall state to whichever screen receives it. For a StoryDetailActivity
 * it toggles the adhesion ads. For a StoryDetailFragment it either shows the stop panel or
 * restores the content margins. Only one branch of perform can run, since the Either holds either
 * the activity or the fragment.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ShouldShowStopPaywall
import com.kansascity.trueblue.R

object ShouldShowStopPanelViewStateHandler : ViewHandler<ShouldShowStopPaywall> {
    override fun <V : BaseViewModel> ShouldShowStopPaywall.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.mapLeft { activity ->
            if (activity is StoryDetailActivity) applyActivityState(activity, this)
        }
        context.map { fragment ->
            if (fragment is StoryDetailFragment) applyFragmentState(fragment, this)
        }
    }

    private fun applyActivityState(activity: StoryDetailActivity, state: ShouldShowStopPaywall) {
        // Ads show only when the paywall is hidden and the screen is not a tablet showing a single
        // story: a phone with isShown false shows ads, while a tablet single story hides them even
        // when no paywall is shown.
        if (state.isShown.not() && (!(activity.isTablet() && activity.isSingleStory))) {
            activity.showAdhesionAds()
        } else {
            activity.hideAdhesionAds()
        }
    }

    private fun applyFragmentState(fragment: StoryDetailFragment, state: ShouldShowStopPaywall) {
        // States carrying another story's newsId are ignored, so one fragment never reacts to a
        // paywall meant for a different story.
        if (state.newsId == fragment.newsId) if (state.isShown) showStopPaywall(fragment, state) else fragment.updateContentMargins()
    }

    private fun showStopPaywall(fragment: StoryDetailFragment, state: ShouldShowStopPaywall) {
        fragment.setStopPanel(state.type)
        // The container stays hidden until the panel type reports ready; requireView throws if the
        // fragment has no view at that moment.
        state.type.onReady {
            val container: FrameLayout = fragment.requireView().findViewById(R.id.stop_paywall_container)
            container.visibility = View.VISIBLE
        }
    }
}
