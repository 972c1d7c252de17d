/*
 * Sets the settings screen's push-alerts switch to the event's enabled value.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import arrow.core.Either
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.PushNotificationsState

object PushNotificationsStateHandler : ViewHandler<PushNotificationsState> {
    override fun <V : BaseViewModel> PushNotificationsState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // The as? cast and the ?. chain do nothing when the fragment is not a
        // PreferenceFragmentCompat or has no preference under that key. Setting isChecked persists
        // the value when the preference is persistent.
        context.map { fragment ->
            (fragment as? PreferenceFragmentCompat)
                ?.findPreference<SwitchPreference>(fragment.getString(R.string.pref_push_alerts))
                ?.isChecked = enabled
        }
    }
}
