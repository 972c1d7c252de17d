/*
 * Opens the event's externalLink through InAppBrowserHolder from a settings fragment.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowserHolder
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.OpenUrlInBrowser

object OpenUrlInBrowserHandler : ViewHandler<OpenUrlInBrowser> {
    override fun <V : BaseViewModel> OpenUrlInBrowser.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Nothing happens for Activity contexts or for a fragment without a context.
        context.map { fragment ->
            fragment.context?.let { InAppBrowserHolder.openUrl(externalLink, it) }
        }
    }
}
