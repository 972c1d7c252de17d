package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.Timeout

/**
 * The launch gave up waiting: the error dialog is taken down and the sections are loaded once more.
 */
object TimeoutHandler : ViewHandler<Timeout> {
    override fun <V : BaseViewModel> Timeout.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.mapLeft {
            (viewModel as LaunchViewModel).hideServerConfigError()
            viewModel.retryLoadSections()
        }
    }
}
