package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.base.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState

object PurchaseViewHandler : ViewHandler<PurchaseViewState> {
    override fun <V : BaseViewModel> PurchaseViewState.perform(context: Either<Activity, Fragment>, viewModel: V) {
    }
}
