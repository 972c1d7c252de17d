/*
 * When shouldOpen is true and the context is an activity, starts the home screen with the section,
 * link and extras from openHomeView, then starts the sign-in screen. Sign-in is started second, so
 * it is the screen shown first.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.onboarding.OpenHomeView

object OpenSignInViewHandler {
    fun <V : BaseViewModel> handleShouldOpenSignIn(shouldOpen: Boolean, openHomeView: OpenHomeView, context: Either<Activity, Fragment>, viewModel: V) {
        if (shouldOpen) {
            // Onboarding finishes, so home opens under the sign-in screen and the reader lands
            // there when sign-in closes.
            context.mapLeft { activity ->
                HomeActivity.start(activity, openHomeView.section, openHomeView.link, openHomeView.extras)
                activity.startActivity(SignInActivity.newIntent(activity))
            }
        }
    }

}
