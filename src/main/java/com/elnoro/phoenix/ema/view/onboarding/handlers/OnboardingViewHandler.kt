/*
 * Fans one batch of onboarding actions out to the individual handlers. perform runs on an
 * OnboardingActions receiver, and for each handler it reads a should-flag plus any arguments from
 * that receiver, then passes them on with the same context and view model. The handlers run in the
 * fixed order written here, starting with the cookie banner and ending with finishing the app.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingActions

object OnboardingViewHandler : ViewHandler<OnboardingActions> {
    override fun <V : BaseViewModel> OnboardingActions.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        ShowCookieBannerHandler.handleShowCookieBanner(shouldShowCookieBanner(), context, viewModel)
        ServerConfigErrorDialogHandler.handleShowServerConfigErrorDialog(
            shouldShowServerConfigErrorDialog(),
            context,
            viewModel
        )
        // Arguments such as openHomeArgs() and otherAppArgs() are evaluated before each call, even
        // when the matching flag is false.
        OpenHomeViewHandler.handleShouldOpenHome(
            shouldOpenHome(),
            openHomeArgs(),
            context,
            viewModel
        )
        TrackOnboardingEventHandler.handleTrackOnboardingEvent(
            shouldTrackOnboardingEvent(),
            onboardingEvent(),
            context,
            viewModel
        )
        TrackAppLaunchHandler.handleTrackAppLaunch(
            shouldTrackAppLaunch(), appLaunchEvent(), context, viewModel
        )

        OpenOtherAppHandler.handleShouldOpenOtherApp(
            shouldOpenOtherApp(),
            otherAppArgs(),
            context, viewModel
        )

        OpenSignInViewHandler.handleShouldOpenSignIn(
            shouldOpenSignIn(),
            openHomeArgs(),
            context, viewModel
        )

        OpenManagePaymentMethods.handleManagePaymentMethods(shouldOpenManagePaymentMethods(), context, viewModel)

        UpdateAccountHoldOnboarding.handleAccountHoldView(shouldUpdateAccountHold(), context, viewModel)

        FinishAppHandler.handleFinishApp(shouldFinishApp(), context, viewModel)
    }
}
