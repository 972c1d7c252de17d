/*
 * On StartHome from the launch activity, it tracks a section-front state, opens home and finishes
 * the launch screen.
 */
package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.StartHome

object StartHomeHandler : ViewHandler<StartHome> {
    override fun <V : BaseViewModel> StartHome.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.mapLeft { activity ->
            omnitureService.trackState(
                activity,
                "sectfront",
                activity,
                otherParameters = hashMapOf("stateName" to "sectfront", "appnav" to "Launch")
            )
            // The launch intent's data string and extras are forwarded, so home receives whatever
            // started the app; null is passed for the second argument.
            HomeActivity.start(activity, null, activity.intent.dataString, activity.intent.extras)
            // Finishing here means Back from home does not return to the launch screen.
            activity.finish()
        }
    }
}
