/*
 * Moves from the launch activity to onboarding. It copies the launch intent's extras and data and
 * adds the event's account-hold and error flags.
 */
package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.onboarding.OnboardingActivity
import com.elnoro.phoenix.ema.viewmodel.launch.StartOnboarding

object StartOnboardingHandler : ViewHandler<StartOnboarding> {
    override fun <V : BaseViewModel> StartOnboarding.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.mapLeft { activity ->
            val intent = Intent(activity, OnboardingActivity::class.java)
            // The extras are copied first, so the two putExtra calls below override any launch
            // extras with the same keys.
            activity.intent.extras?.let { intent.putExtras(it) }
            // The launch's link goes on too, so onboarding can open home with it.
            intent.data = activity.intent.data
            intent.putExtra("show-account-hold", shouldShowAccountHoldOnboarding)
            intent.putExtra("is-error-present", hasError)
            activity.startActivity(intent)
            // Finishing here means Back from onboarding does not return to the launch screen.
            activity.finish()
        }
    }
}
