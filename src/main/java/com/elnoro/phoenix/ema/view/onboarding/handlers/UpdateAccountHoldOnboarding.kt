/*
 * Switches the status bar to a white background with dark icons when the account-hold view is
 * shown in an Activity.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.kansascity.trueblue.R

object UpdateAccountHoldOnboarding {

    fun <V : BaseViewModel> handleAccountHoldView(
        show: Boolean,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {

        if (show) {
            context.mapLeft { activity ->
                val window = activity.window

                val view = window.decorView

                // Assigning this flag replaces every other system UI visibility flag on the decor
                // view, leaving only the light status bar.
                view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

                window.statusBarColor = activity.resources.getColor(R.color.white)
            }
        }
    }
}
