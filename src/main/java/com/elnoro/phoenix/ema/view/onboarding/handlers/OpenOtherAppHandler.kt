/*
 * Opens another app by its package name, or that app's Play Store listing when the package manager
 * gives no launch intent for it. The launch intent is wrapped in an Option: the empty case builds
 * a store details intent that carries the package name as the id, and the present case uses the
 * launch intent as it is. Nothing happens unless shouldOpen is true and the context is an
 * activity.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.toOption
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.OpenOtherApp

object OpenOtherAppHandler {
    fun <V : BaseViewModel> handleShouldOpenOtherApp(shouldOpen: Boolean, openOtherApp: OpenOtherApp, context: Either<Activity, Fragment>, viewModel: V) {
        if (shouldOpen) {
            context.mapLeft { activity ->
                // Falls back to the Play Store page when the app is not installed
                val intent = activity.packageManager.getLaunchIntentForPackage(openOtherApp.packageName).toOption()
                        .fold({
                            val storeIntent = Intent(Intent.ACTION_VIEW)
                            storeIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + openOtherApp.packageName)
                            storeIntent.setPackage("com.android.vending")
                            storeIntent
                        }, { it })
                activity.startActivity(intent)
            }
        }
    }
}
