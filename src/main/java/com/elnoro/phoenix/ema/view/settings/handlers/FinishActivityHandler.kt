/*
 * Finishes the activity that hosts a settings fragment. Only Fragment (Right) contexts are acted
 * on.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.FinishActivity

object FinishActivityHandler : ViewHandler<FinishActivity> {
    override fun <V : BaseViewModel> FinishActivity.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // activity is null once the fragment is detached, and then nothing is finished.
        context.map { it.activity?.finish() }
    }
}
