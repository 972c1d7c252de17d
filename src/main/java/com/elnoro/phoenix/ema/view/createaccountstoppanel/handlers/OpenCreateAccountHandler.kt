/*
 * Starts the create-account screen from a fragment when a CreateAccountAction is handled, so the
 * result comes back to that fragment's onActivityResult under request code 2.
 */
package com.elnoro.phoenix.ema.view.createaccountstoppanel.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.createaccountstoppanel.CreateAccountAction
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity

object OpenCreateAccountHandler : ViewHandler<CreateAccountAction> {
    override fun <V : BaseViewModel> CreateAccountAction.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Arrow's map runs only on the Right side, so an Activity context starts nothing, and a
        // fragment whose context is null starts nothing either.
        context.map { fragment ->
            fragment.context?.apply {
                // request code 2: create account
                fragment.startActivityForResult(CreateAccountActivity.newIntent(this),
                    2
                )
            }
        }
    }
}
