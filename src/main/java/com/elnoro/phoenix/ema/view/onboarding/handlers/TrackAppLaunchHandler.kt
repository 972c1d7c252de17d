/*
 * Reports an app-launch state view through the tracking service that the AppLaunchEvent carries,
 * sending a fixed state name with extra context data.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.AppLaunchEvent

object TrackAppLaunchHandler {
    fun <V : BaseViewModel> handleTrackAppLaunch(
        shouldTrack: Boolean,
        appLaunchEvent: AppLaunchEvent,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (shouldTrack) {
            // mapLeft runs the block only when the context is an Activity, so a Fragment context
            // sends nothing. The contextData keys travel as otherParameters alongside the state
            // name.
            context.mapLeft { activity ->
                val contextData = hashMapOf(
                    "stateName" to "sectfront",
                    "appnav" to "Launch"
                )

                // When shouldTrack is true, records a "sectfront" state view tagged appnav=Launch. The
                // activity is passed in two argument slots.
                appLaunchEvent.omnitureService.trackState(
                    activity,
                    "sectfront",
                    activity,
                    otherParameters = contextData
                )
            }
        }
    }
}
