/*
 * Starts sign-in for a result with request code 1, which
 * SubscriberOnlyPaywallFragment.onActivityResult forwards to the shared story-detail view model.
 * Either.map acts only on a Fragment, and nothing starts while the fragment has no context.
 */
package com.elnoro.phoenix.ema.view.paywall.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.paywall.OpenSignInPage

class OpenSignInPageHandler : ViewHandler<OpenSignInPage> {
    override fun <V : BaseViewModel> OpenSignInPage.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map {
            it.context?.let { context -> it.startActivityForResult(SignInActivity.newIntent(context), 1) }
        }
    }
}
