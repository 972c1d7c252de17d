/*
 * Sends the user back to the launch screen when an OpenLaunchActivity state arrives. Only the
 * Activity side of the context is handled: it finishes the story detail activity and starts
 * LaunchActivity as the root of a fresh task.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.OpenLaunchActivity

object OnOpenLaunchActivityViewStateHandler : ViewHandler<OpenLaunchActivity> {

    private fun relaunchLaunchActivity(activity: StoryDetailActivity) = activity.apply {
        finish()
        // NEW_TASK together with CLEAR_TASK removes the existing activities in the task, so
        // LaunchActivity ends up alone on the back stack.
        startActivity(
            Intent(
                this,
                LaunchActivity::class.java
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    override fun <V : BaseViewModel> OpenLaunchActivity.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // mapLeft ignores a Fragment context, and the cast throws if the activity is not a
        // StoryDetailActivity.
        context.mapLeft {
            relaunchLaunchActivity(it as StoryDetailActivity)
        }
    }
}
