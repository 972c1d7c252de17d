/*
 * Switches the settings screen to its signed-in look when a successful sign-in view state arrives.
 * perform hides the sign-in entry, then applySignedInState sets the user-info title to the user
 * name. It then chooses between the subscribe and manage-subscriptions entries from the
 * subscription name and expiry. User info and sign-out are made visible at the end in every
 * branch.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import arrow.core.Either
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SuccessfulSignIn

object SuccessfulSigninHandler : ViewHandler<SuccessfulSignIn> {

    override fun <V : BaseViewModel> SuccessfulSignIn.perform(
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // Only a Right (Fragment) context is acted on; the cast requires a
        // GeneralPreferenceFragment and throws for any other fragment.
        context.map {
            hideSignInPreference(it as SettingsActivity.GeneralPreferenceFragment)
            // After the cast on the previous line, it is smart-cast, so the same fragment is
            // passed on without a second cast.
            applySignedInState(
                    it,
                    userName,
                    subscriptionName,
                    subscriptionExpiryDate,
                    isBillingActive,
                    accountStatus
            )
        }
    }

    private fun applySignedInState(
            fragment: SettingsActivity.GeneralPreferenceFragment,
            userName: String,
            subscriptionName: String,
            subscriptionExpiryDate: String,
            isBillingActive: Boolean,
            accountStatus: StatusInfo
    ) {
        // Each lookup may return null when no preference has that key, and every later use goes
        // through a safe call, so absent entries are skipped.
        val userInfoPreference = fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_user_info))
        val subscribePreference = fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_subscribe))
        val manageSubscriptionsPreference = fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_manage_subscriptions))
        val signOutPreference = fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_sign_out))

        userInfoPreference?.apply { setTitle(userName) }

        // An empty subscription name counts as no subscription, whatever the expiry date says.
        if (subscriptionName.isNotEmpty()) {
            // Only a name together with an expiry that TimeUtils.isFutureDate reports as future
            // shows manage-subscriptions and the summary built from billing and account status. An
            // expired date falls to the same no-active-subscription display as an empty name.
            if (TimeUtils.isFutureDate(subscriptionExpiryDate, "yyyy-MM-dd'T'HH:mm:ss")) {
                subscribePreference?.setVisible(false)
                manageSubscriptionsPreference?.setVisible(true)
                userInfoPreference?.setSummary(
                        SettingsViewStateHandler.getSubscriptionSummary(
                                fragment,
                                isBillingActive,
                                accountStatus
                        )
                )
            } else {
                subscribePreference?.setVisible(true)
                manageSubscriptionsPreference?.setVisible(false)
                userInfoPreference?.setSummary(fragment.getString(R.string.settings_no_active_subscription_message))
            }
        } else {
            subscribePreference?.setVisible(true)
            manageSubscriptionsPreference?.setVisible(false)
            userInfoPreference?.setSummary(fragment.getString(R.string.settings_no_active_subscription_message))
        }

        userInfoPreference?.setVisible(true)
        signOutPreference?.setVisible(true)
    }

    private fun hideSignInPreference(fragment: SettingsActivity.GeneralPreferenceFragment) {
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_sign_in))?.setVisible(false)
    }
}
