/*
 * Opens the system notification settings page for this app from a settings fragment, waiting for a
 * result.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.OpenSystemSettings

/**
 * 100 is the request code on whose result GeneralPreferenceFragment refreshes the push switch.
 */
object OpenSystemSettingsHandler : ViewHandler<OpenSystemSettings> {
    override fun <V : BaseViewModel> OpenSystemSettings.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map { fragment ->
            fragment.context?.let {
                // This intent action and extra are API 26 constants, and the package name selects
                // this app's page.
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, it.packageName)
                // Started through the fragment, so the result is delivered to the fragment's
                // onActivityResult.
                fragment.startActivityForResult(intent, 100)
            }
        }
    }
}
