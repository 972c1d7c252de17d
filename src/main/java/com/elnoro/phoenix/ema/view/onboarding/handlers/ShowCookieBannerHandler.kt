/*
 * Shows the cookie banner for an Activity context, then clears the onboarding view model's loading
 * flag.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.ActivityResultHelper
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel

object ShowCookieBannerHandler {
    fun <V : BaseViewModel> handleShowCookieBanner(
        show: Boolean,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (show) {
            // mapLeft runs only for an Activity, so a Fragment context does nothing. The cast
            // throws unless the view model is an OnboardingViewModel.
            context.mapLeft { activity ->
                // 101 is the request code handed to the cookie banner
                ActivityResultHelper.showCookieBanner(activity, 101)
                (viewModel as OnboardingViewModel).setLoading(false)
            }
        }
    }
}
