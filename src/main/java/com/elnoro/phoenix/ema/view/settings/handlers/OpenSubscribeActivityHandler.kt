/*
 * Opens PurchaseActivity from a settings fragment, with no news payload.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.None
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import com.elnoro.phoenix.ema.viewmodel.settings.OpenSubscribe

object OpenSubscribeActivityHandler : ViewHandler<OpenSubscribe> {
    override fun <V : BaseViewModel> OpenSubscribe.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // None leaves the news extra out of the intent. The -1 request code equals the default
        // PurchaseActivity reads when that extra is absent.
        context.map { fragment ->
            fragment.context?.let { fragment.startActivity(PurchaseActivity.newIntent(it, None, -1)) }
        }
    }
}
