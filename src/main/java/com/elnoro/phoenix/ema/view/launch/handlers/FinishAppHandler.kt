/*
 * Finishes the app from the launch screen by delegating to the onboarding package's handler,
 * passing true.
 */
package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.FinishApp

object FinishAppHandler : ViewHandler<FinishApp> {
    override fun <V : BaseViewModel> FinishApp.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // The fully qualified name is needed because that object has the same simple name as this
        // one.
        com.elnoro.phoenix.ema.view.onboarding.handlers.FinishAppHandler.handleFinishApp(true, context, viewModel)
    }
}
