/*
 * Starts SignInActivity for a result from a settings fragment.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.settings.OpenSignIn

/**
 * 1000 is the request code GeneralPreferenceFragment.onActivityResult reads the signed-in user from.
 */
object OpenSignInActivityHandler : ViewHandler<OpenSignIn> {
    override fun <V : BaseViewModel> OpenSignIn.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Started through the fragment, so the result comes back to the fragment.
        // SignInSuccessHandler sets RESULT_OK with the user name and digital-access extras.
        context.map { fragment ->
            fragment.context?.let { fragment.startActivityForResult(SignInActivity.newIntent(it), 1000) }
        }
    }
}
