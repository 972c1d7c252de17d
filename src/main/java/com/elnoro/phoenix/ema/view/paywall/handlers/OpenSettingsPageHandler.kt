/*
 * Opens the settings screen for the paywall's settings action. Either.map runs only on the Right
 * side, so the screen is launched only when a Fragment is given, and only while that fragment has
 * a context.
 */
package com.elnoro.phoenix.ema.view.paywall.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.paywall.OpenSettingsPage

class OpenSettingsPageHandler : ViewHandler<OpenSettingsPage> {
    override fun <V : BaseViewModel> OpenSettingsPage.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map {
            it.context?.let { context -> it.startActivity(SettingsActivity.createIntent(context)) }
        }
    }
}
