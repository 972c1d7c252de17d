/*
 * Opens the Play Store subscriptions page for this app's package with ACTION_VIEW, from a settings
 * fragment.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.OpenManageSubscriptions

/**
 * Opens the Play Store's subscriptions page for this app.
 */
object OpenManageSubscriptionsHandler : ViewHandler<OpenManageSubscriptions> {
    override fun <V : BaseViewModel> OpenManageSubscriptions.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map { fragment ->
            fragment.context?.let {
                // For a package named com.example.app, this gives
                // ...subscriptions?package=com.example.app.
                val uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=" + it.packageName)
                // ACTION_VIEW lets the system choose the handler for the URL, either a store app
                // or a browser. Nothing happens for a detached fragment.
                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }
}
