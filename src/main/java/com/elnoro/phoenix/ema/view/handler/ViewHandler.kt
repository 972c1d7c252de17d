/*
 * Runs the view side of an event T against either an Activity (Left) or a Fragment (Right),
 * together with its view model.
 */
package com.elnoro.phoenix.ema.view.handler

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel

interface ViewHandler<T> {
    fun <V : BaseViewModel> T.perform(context: Either<Activity, Fragment>, viewModel: V)
}
