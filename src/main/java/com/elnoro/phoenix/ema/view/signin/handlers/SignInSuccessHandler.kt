/*
 * Ends the sign-in activity with RESULT_OK, carrying the user name and the digital-access name and
 * expiration as extras.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInSuccess

object SignInSuccessHandler : ViewHandler<SignInSuccess> {
    override fun <V : BaseViewModel> SignInSuccess.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // The result must be set before finish, so that the caller receives it, for example the
        // fragment that started sign-in with request code 1000.
        context.mapLeft { activity ->
            activity.setResult(Activity.RESULT_OK, Intent()
                    .putExtra("key_user_name", userName)
                    .putExtra("key_digital_access_name", digitalAccessName)
                    .putExtra("key_digital_access_expiration", digitalAccessExpiration))
            activity.finish()
        }
    }
}
