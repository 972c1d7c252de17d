/*
 * Keeps the launch screen's server-config error dialog in one process-wide field. A
 * ServerConfigError with showDialog true replaces any open dialog with a new one. With showDialog
 * false it dismisses the dialog and drops it. Only Activity (Left) contexts are acted on.
 */
package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.ui.DialogHelper
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.ServerConfigError

/**
 * Shows or hides the launch screen's server-config error dialog. Retry hides it and loads the
 * sections again; the other button finishes the app.
 */
object ServerConfigErrorDialogHandler : ViewHandler<ServerConfigError> {

    /**
     * This field lives in an object, so it outlives any single activity and holds whichever dialog
     * was shown last.
     */
    private var dialog: AlertDialog? = null

    override fun <V : BaseViewModel> ServerConfigError.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.mapLeft { activity ->
            if (showDialog) {
                // The cast assumes that only the LaunchViewModel emits this event.
                showDialog(activity, viewModel as LaunchViewModel)
            } else {
                dialog?.dismiss()
                dialog = null
            }
        }
    }

    private fun showDialog(activity: Activity, model: LaunchViewModel) {
        // Dismissing the earlier dialog first means a repeated show event never leaves two dialogs
        // stacked.
        dialog?.dismiss()
        dialog = DialogHelper.createServerConfigErrorDialog(activity, DialogInterface.OnClickListener { _, which ->
            when (which) {
                // Any other button, such as the neutral one, matches no branch and does nothing.
                DialogInterface.BUTTON_POSITIVE -> {
                    model.hideServerConfigError()
                    model.retryLoadSections()
                }
                DialogInterface.BUTTON_NEGATIVE -> model.finishApp()
            }
        })
        dialog?.show()
    }
}
