/*
 * Sends the onboarding tracking action through the tracking service held by the OnboardingEvent,
 * but only when asked and only for an Activity context.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingEvent

object TrackOnboardingEventHandler {
    fun <V : BaseViewModel> handleTrackOnboardingEvent(
        shouldTrack: Boolean,
        onboardingEvent: OnboardingEvent,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (shouldTrack) {
            context.mapLeft { activity ->
                val contextData = hashMapOf(
                    "stateName" to "sectfront",
                    "appnav" to "Launch"
                )
                // Records an action of type apponboarding under state sectfront with fixed
                // category and label strings. It reuses the same stateName and appnav context keys
                // that the app-launch handler sends.
                onboardingEvent.omnitureService.trackAction(
                    "sectfront",
                    activity,
                    "Onboarding",
                    "Paywall: Onboarding Not Signed In",
                    actionType = "apponboarding",
                    otherParameters = contextData
                )
            }
        }
    }
}
