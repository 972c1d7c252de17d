package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.OpenQualtricsSurvey

/**
 * The customer-service survey needs the survey SDK, which the app does not carry yet, so nothing opens.
 */
object OpenQualtricsSurveyActivityHandler : ViewHandler<OpenQualtricsSurvey> {
    override fun <V : BaseViewModel> OpenQualtricsSurvey.perform(context: Either<Activity, Fragment>, viewModel: V) {
    }
}
