package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.AppLaunchEvent

object TrackAppLaunchHandler {
    fun <V : BaseViewModel> handleTrackAppLaunch(
        show: Boolean,
        trackAppLaunch: AppLaunchEvent,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (show) {
            context.mapLeft { activity ->
                val contextData = hashMapOf(
                    "stateName" to "sectfront",
                    "appnav" to "Launch"
                )

                // When show is true, records a "sectfront" state view tagged appnav=Launch. The
                // activity is passed in two argument slots.
                trackAppLaunch.omnitureService.trackState(
                    activity,
                    "sectfront",
                    activity,
                    otherParameters = contextData
                )
            }
        }
    }
}
