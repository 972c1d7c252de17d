/*
 * Relaunches the app when a RestartApp state arrives. perform maps only the Right (Fragment) side
 * of the Either, so an Activity context does nothing. relaunchApp starts the package's launch
 * intent with the clear-top and new-task flags, then ends the process.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.RestartApp

object RestartAppViewStateHandler : ViewHandler<RestartApp> {

    override fun <V : BaseViewModel> RestartApp.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map {
            it.context?.also { relaunchApp(it) }
        }
    }

    private fun relaunchApp(context: Context?) {
        val intent: Intent? = (context?.packageManager)?.getLaunchIntentForPackage((context.packageName))
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The launch intent has to be started before the process is killed
        intent?.let { context?.startActivity(it) }
        // This runs even when no launch intent was found, so the process always ends here.
        System.exit(0)
    }
}
