/*
 * Adjusts the settings screen's preferences when a sign-out view state arrives, depending on
 * whether a local purchase is known. With no purchase info, or a purchase flagged false, the
 * signed-in entries are hidden and the sign-in entries are shown. A purchase flagged true instead
 * hands the fragment and its subscription type to SettingsViewStateHandler. Every lookup uses a
 * key from string resources, and the safe call skips any preference that is missing.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import arrow.core.Either
import arrow.core.None
import arrow.core.Some
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SignOut

object SignOutHandler : ViewHandler<SignOut> {

    override fun <V : BaseViewModel> SignOut.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Either.map runs only for a Right, so an Activity context leaves the screen untouched;
        // the Fragment must be a GeneralPreferenceFragment or the cast throws.
        context.map {
            val settingsFragment = it as SettingsActivity.GeneralPreferenceFragment
            // None means there is no purchase information; Some carries a pair of the purchase
            // flag and the subscription type.
            when (hasLocalPurchase) {
                is None -> applySignedOutState(settingsFragment)
                is Some -> applySubscriptionState(
                        settingsFragment,
                        (hasLocalPurchase as Some<Pair<Boolean, SubscriptionType>>).t
                )
            }
        }
    }

    private fun applySubscriptionState(
            fragment: SettingsActivity.GeneralPreferenceFragment,
            state: Pair<Boolean, SubscriptionType>
    ) {
        val hasLocalPurchase = state.first
        // For example, Some(true to type) updates the no-account preferences for that type, while
        // Some(false to type) ends up exactly like None.
        when {
            hasLocalPurchase -> {
                val subscriptionType = state.second
                SettingsViewStateHandler.updateNoAccountPreferences(fragment, subscriptionType)
            }
            hasLocalPurchase.not() -> applySignedOutState(fragment)
        }
    }

    private fun hideSignedInPreferences(fragment: SettingsActivity.GeneralPreferenceFragment) {
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_user_info))?.setVisible(false)
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_manage_subscriptions))?.setVisible(false)
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_sign_out))?.setVisible(false)
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_subscribe))?.setVisible(false)
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_create_account))?.setVisible(false)
    }

    /**
     * Order matters here: manage-subscriptions is hidden first and then shown again, so it
     * finishes visible alongside sign-in.
     */
    private fun applySignedOutState(fragment: SettingsActivity.GeneralPreferenceFragment) {
        hideSignedInPreferences(fragment)
        showSignInPreferences(fragment)
    }

    private fun showSignInPreferences(fragment: SettingsActivity.GeneralPreferenceFragment) {
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_sign_in))?.setVisible(true)
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_manage_subscriptions))?.setVisible(true)
    }
}
