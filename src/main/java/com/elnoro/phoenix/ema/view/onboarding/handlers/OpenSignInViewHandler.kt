package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.signin.SignInActivity

object OpenSignInViewHandler {
    fun <V : BaseViewModel> handleShouldOpenSignIn(shouldOpen: Boolean, context: Either<Activity, Fragment>, viewModel: V) {
        if (shouldOpen) {
            // Onboarding is not finished here, so returning from sign-in lands back on this
            // screen.
            context.mapLeft { activity ->
                activity.startActivity(SignInActivity.newIntent(activity))
            }
        }
    }

}
