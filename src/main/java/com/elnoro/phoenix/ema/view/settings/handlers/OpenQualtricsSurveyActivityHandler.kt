/*
 * Asks the Qualtrics SDK to display over the activity that hosts the settings fragment.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.OpenQualtricsSurvey
import com.qualtrics.digital.Qualtrics

/**
 * Shows the customer-service survey over the settings screen.
 */
object OpenQualtricsSurveyActivityHandler : ViewHandler<OpenQualtricsSurvey> {
    override fun <V : BaseViewModel> OpenQualtricsSurvey.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // An Activity is taken rather than a context because display needs one. A detached
        // fragment has no activity, so nothing is shown.
        context.map { fragment ->
            fragment.activity?.let { Qualtrics.instance().display(it) }
        }
    }
}
