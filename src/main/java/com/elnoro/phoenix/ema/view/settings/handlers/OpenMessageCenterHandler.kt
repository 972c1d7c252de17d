/*
 * Opens the Apptentive message center from a settings fragment.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.OpenMessageCenter

object OpenMessageCenterHandler : ViewHandler<OpenMessageCenter> {
    override fun <V : BaseViewModel> OpenMessageCenter.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Activity contexts are ignored, and nothing happens once the fragment has no context.
        context.map { fragment ->
            fragment.context?.let { Apptentive.showMessageCenter(it) }
        }
    }
}
