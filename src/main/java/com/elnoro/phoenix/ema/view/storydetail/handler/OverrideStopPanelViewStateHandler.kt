/*
 * Forwards an OverrideStopPanel state's type to the story detail fragment's setStopPanel. Activity
 * contexts and fragments of any other class are ignored without error, because map skips the Left
 * side and the is check skips other fragments.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.OverrideStopPanel

object OverrideStopPanelViewStateHandler : ViewHandler<OverrideStopPanel> {
    override fun <V : BaseViewModel> OverrideStopPanel.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map {
            if (it is StoryDetailFragment) {
                it.setStopPanel(this.type)
            }
        }
    }
}
