/*
 * Opens the home screen and closes the current activity when an onboarding state asks for it.
 * perform reads shouldOpenHome from the state, along with the section, link and extras in
 * openHomeView, and passes them to handleShouldOpenHome. That method acts only when the flag is
 * true and the context is an activity.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingActions
import com.elnoro.phoenix.ema.viewmodel.onboarding.OpenHomeView

object OpenHomeViewHandler : ViewHandler<OnboardingActions> {
    fun <V : BaseViewModel> handleShouldOpenHome(
        shouldOpen: Boolean,
        openHomeView: OpenHomeView,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (shouldOpen) {
            context.mapLeft { activity ->
                HomeActivity.start(activity, openHomeView.section, openHomeView.link, openHomeView.extras)
                // Finishing after home has started takes onboarding off the back stack, so
                // pressing back on home does not return here.
                activity.finish()
            }
        }
    }

    override fun <V : BaseViewModel> OnboardingActions.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.mapLeft { _ ->
            handleShouldOpenHome(
                shouldOpenHome,
                openHomeView,
                context,
                viewModel
            )
        }
    }
}
