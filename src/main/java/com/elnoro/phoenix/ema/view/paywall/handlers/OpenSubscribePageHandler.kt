/*
 * Starts the purchase screen for a result from a Fragment and passes the action's newsInfo wrapped
 * as an Option. Either.map skips an Activity context. Unlike the other handlers, this one calls
 * requireContext, which throws when the fragment is not attached instead of skipping the launch.
 */
package com.elnoro.phoenix.ema.view.paywall.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.toOption
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import com.elnoro.phoenix.ema.viewmodel.paywall.OpenSubscribePage

object OpenSubscribePageHandler : ViewHandler<OpenSubscribePage> {
    override fun <V : BaseViewModel> OpenSubscribePage.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map {
            val context = it.requireContext()
            // Request code 3: the purchase result goes back to the panel, which removes itself on success.
            it.startActivityForResult(PurchaseActivity.newIntent(context, newsInfo.toOption(), 1), 3)
        }

    }
}
