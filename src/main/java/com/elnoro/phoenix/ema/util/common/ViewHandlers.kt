package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler

private fun <T, V : BaseViewModel> perform(context: Either<Activity, Fragment>, state: T, handler: ViewHandler<T>, viewModel: V) =
    with(handler) { state.perform(context, viewModel) }

fun <T, V : BaseViewModel> Activity.dispatch(state: T, handler: ViewHandler<T>, viewModel: V) =
    perform(Either.Left(this), state, handler, viewModel)

fun <T, V : BaseViewModel> Activity.handleViewState(state: T, handler: ViewHandler<T>, viewModel: V) =
    perform(Either.Left(this), state, handler, viewModel)

fun <T, V : BaseViewModel> Fragment.handleViewState(state: T, handler: ViewHandler<T>, viewModel: V) =
    perform(Either.Right(this), state, handler, viewModel)

@JvmName("handleFragmentViewState")
fun <T, V : BaseViewModel> handleViewState(fragment: Fragment, state: T, handler: ViewHandler<T>, viewModel: V) =
    fragment.handleViewState(state, handler, viewModel)

fun <T, V : BaseViewModel> performViewHandler(fragment: Fragment, state: T, handler: ViewHandler<T>, viewModel: V) =
    fragment.handleViewState(state, handler, viewModel)

fun <T, V : BaseViewModel> Fragment.bindViewHandler(state: T, handler: ViewHandler<T>, viewModel: V) =
    handleViewState(state, handler, viewModel)

fun <T, V : BaseViewModel> Fragment.bindPaywallAction(state: T, handler: ViewHandler<T>, viewModel: V) =
    handleViewState(state, handler, viewModel)
