/*
 * Shows or dismisses the server configuration error dialog to match a boolean from the onboarding
 * state, and routes the dialog's buttons back to the view model. The single dialog reference lives
 * in this singleton object and is shared across calls, so a later false state can dismiss the
 * dialog an earlier true state showed. The view model passed in must be an OnboardingViewModel, or
 * the cast throws ClassCastException.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.ui.DialogHelper
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel

object ServerConfigErrorDialogHandler {

    /**
     * Holds the last dialog built and stays set after dismissal; a false state before any show
     * finds it null and does nothing.
     */
    private var dialog: AlertDialog? = null

    fun <V : BaseViewModel> handleShowServerConfigErrorDialog(
        shouldShow: Boolean,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.mapLeft { activity ->
            updateDialog(activity, shouldShow, viewModel as OnboardingViewModel)
        }
    }

    private fun updateDialog(activity: Activity, shouldShow: Boolean, model: OnboardingViewModel) {
        if (shouldShow) {
            showDialog(activity, model)
        } else {
            dismissDialog(activity)
        }
    }

    private fun dismissDialog(activity: Activity) {
        dialog?.dismiss()
    }

    private fun showDialog(activity: Activity, model: OnboardingViewModel) {
        // Every show builds a new dialog and replaces the stored reference; the one shown before is dismissed
        // first, so dialogs do not pile up while the state keeps the error.
        dialog?.dismiss()
        dialog = DialogHelper.createServerConfigErrorDialog(activity, ButtonClickListener(model))
        if (!(dialog as AlertDialog).isShowing) (dialog as AlertDialog).show()
    }

    /**
     * Positive and negative clicks map to the two view model callbacks; any other button, such as
     * neutral, is ignored.
     */
    private class ButtonClickListener(private val model: OnboardingViewModel) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    model.onServerConfigErrorPositiveClicked()
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    model.onServerConfigErrorNegativeClicked()
                }
            }
        }
    }
}
