/*
 * Starts the sign-in screen from a fragment when a SignInAction is handled, passing true to
 * newIntent, and the result comes back to that fragment under request code 1.
 */
package com.elnoro.phoenix.ema.view.createaccountstoppanel.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.createaccountstoppanel.SignInAction
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.SignInActivity

object OpenSignInHandler : ViewHandler<SignInAction> {
    override fun <V : BaseViewModel> SignInAction.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // As with the create-account handler, an Activity context or a null fragment context
        // starts nothing.
        context.map { fragment ->
            fragment.context?.apply {
                // request code 1: sign in
                fragment.startActivityForResult(SignInActivity.newIntent(this, true),
                    1)
            }
        }
    }
}
