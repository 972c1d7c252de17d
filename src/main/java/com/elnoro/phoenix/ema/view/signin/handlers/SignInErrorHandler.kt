/*
 * Shows a sign-in error by putting its message into the activity's signInError TextView and making
 * that view visible.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInError
import com.kansascity.trueblue.R

/**
 * The screen stays open with the message under the password.
 */
object SignInErrorHandler : ViewHandler<SignInError> {
    override fun <V : BaseViewModel> SignInError.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Only an Activity context acts. If the layout has no signInError view, findViewById
        // returns null and nothing changes.
        context.mapLeft { activity ->
            activity.findViewById<TextView>(R.id.signInError)?.apply {
                text = message
                visibility = View.VISIBLE
            }
        }
    }
}
