/*
 * Sends the user to the Play Store payment methods screen when an onboarding state's
 * shouldManagePaymentMethods is true and the context is an activity. It starts that screen for a
 * result with request code 102, which OnboardingActivity.onActivityResult routes to the view
 * model's onPaymentMethodsResult.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingActions

object OpenManagePaymentMethods : ViewHandler<OnboardingActions> {
    fun <V : BaseViewModel> handleManagePaymentMethods(shouldOpen: Boolean, context: Either<Activity, Fragment>, viewModel: V) {
        if (shouldOpen) {
            context.mapLeft { activity ->
                val paymentMethodsIntent = Intent(Intent.ACTION_VIEW)
                paymentMethodsIntent.data = Uri.parse("https://play.google.com/store/paymentmethods")
                // Setting the package makes the Play Store app handle the link instead of a
                // browser or an app chooser.
                paymentMethodsIntent.setPackage("com.android.vending")
                // FLAG_ACTIVITY_NO_HISTORY keeps the store screen off the back stack once the user
                // leaves it.
                paymentMethodsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                activity.startActivityForResult(paymentMethodsIntent, 102)
            }
        }
    }

    override fun <V : BaseViewModel> OnboardingActions.perform(context: Either<Activity, Fragment>, viewModel: V) {
        handleManagePaymentMethods(shouldManagePaymentMethods, context, viewModel)
    }

}
