/*
 * Starts CreateAccountActivity from a settings fragment.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.viewmodel.settings.OpenCreateAccount

object OpenCreateAccountActivityHandler : ViewHandler<OpenCreateAccount> {
    override fun <V : BaseViewModel> OpenCreateAccount.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Only a Fragment context acts. A detached fragment has a null context, so nothing starts,
        // and Activity contexts are ignored.
        context.map { fragment ->
            fragment.context?.let { fragment.startActivity(CreateAccountActivity.newIntent(it)) }
        }
    }
}
