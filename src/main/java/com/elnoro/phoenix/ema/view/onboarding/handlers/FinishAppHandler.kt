/*
 * Closes the app when shouldFinish is true and the context is an activity; a fragment context does
 * nothing. From Lollipop on, the task is also removed from recents, while older versions finish
 * this activity and those below it in its affinity.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import android.os.Build
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.AndroidCommons

object FinishAppHandler {
    fun <V : BaseViewModel> handleFinishApp(shouldFinish: Boolean, context: Either<Activity, Fragment>, viewModel: V) {
        if (shouldFinish) {
            context.mapLeft { activity ->
                if (AndroidCommons.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                    activity.finishAndRemoveTask()
                } else {
                    activity.finishAffinity()
                }
            }
        }
    }
}
