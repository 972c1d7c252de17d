/*
 * Renders a SettingsViewState onto the preference screen of
 * SettingsActivity.GeneralPreferenceFragment. perform is the entry point: it inflates the
 * preferences once, then decides which account rows (sign in, subscribe, manage, sign out, create
 * account, user info) are visible from the subscription state, the user and the billing flags.
 * After that it sets the push-alert and QA switches, hides the testing category and wires the
 * about links. The helpers run one after another, and a later helper overrides visibilities set
 * earlier for the same preference. The object keeps previousAccountStatus between calls, so the
 * summary text depends on the order in which states arrive.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.mpp.CancelledAccountStatus
import com.elnoro.phoenix.ema.domain.mpp.ExpiredAccountStatus
import com.elnoro.phoenix.ema.domain.mpp.OnHold
import com.elnoro.phoenix.ema.domain.mpp.Other
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.tag
import com.elnoro.phoenix.ema.util.fp.optional.onEmpty
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewState

/**
 * A singleton, so previousAccountStatus below is shared by every fragment and every state this
 * handler renders.
 */
object SettingsViewStateHandler : ViewHandler<SettingsViewState> {

    /**
     * Last account status remembered by getSubscriptionSummary. It starts as Other with an empty
     * value, so an expired or cancelled status that arrives before any OnHold gets the regular
     * subscription summary.
     */
    private var previousAccountStatus: StatusInfo = Other("")

    override fun <V : BaseViewModel> SettingsViewState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map {
            // A Left (Activity) context skips the whole body. A fragment of any other type makes
            // this cast throw ClassCastException.
            val fragmentContext = it as SettingsActivity.GeneralPreferenceFragment
            // The XML is inflated only while the fragment's preference screen is null. Later states
            // update the preferences already added instead of adding them again.
            fragmentContext.preferenceScreen.toOption()
                .onEmpty {
                    fragmentContext.addPreferencesFromResource(R.xml.preferences)
                }

            // A missing subscriptions state hides the account rows. An active flag that is absent
            // counts as inactive.
            when (val subscriptions = subscriptionsState) {
                None -> hideAccountPreferences(fragmentContext)
                is Some -> {
                    // Example: active = None gives false, so the else branch below hides the
                    // account rows.
                    val subscriptionsActive = subscriptions.t.active.getOrElse { false }
                    if (subscriptionsActive) {
                        val user = this.user
                        when (user) {
                            None -> updateSignedOutPreferences(
                                fragmentContext,
                                isBillingActive
                            )
                            is Some -> showUserInfo(
                                fragmentContext,
                                user.t,
                                isBillingActive,
                                currentAccountStatus
                            )
                        }
                        // Runs after the user-based branch, so for a subscriber without an account
                        // these visibilities replace the ones showUserInfo or
                        // updateSignedOutPreferences just set.
                        if (isSubscriberWithoutAccount.first) {
                            updateNoAccountPreferences(fragmentContext, isSubscriberWithoutAccount.second)
                        }

                        // Applied last. A signed-in, non-migrated user with a valid subscription
                        // who is not a subscriber without an account gets manage subscriptions,
                        // sign out and create account shown, and sign in and subscribe hidden.
                        if (isUserSignedInAndNoActiveSubscriptionAndActiveGooglePurchase(validSubscription, isSubscriberWithoutAccount, this.user)) {
                            fragmentContext.findPreference<Preference>(
                                fragmentContext.resources.getString(
                                    R.string.pref_manage_subscriptions
                                )
                            )?.isVisible = true
                            fragmentContext.findPreference<Preference>(
                                fragmentContext.resources.getString(
                                    R.string.pref_sign_in
                                )
                            )?.isVisible = false
                            fragmentContext.findPreference<Preference>(
                                fragmentContext.resources.getString(
                                    R.string.pref_subscribe
                                )
                            )?.isVisible = false
                            fragmentContext.findPreference<Preference>(
                                fragmentContext.resources.getString(
                                    R.string.pref_sign_out
                                )
                            )?.isVisible = true
                            fragmentContext.findPreference<Preference>(
                                fragmentContext.resources.getString(
                                    R.string.pref_create_account
                                )
                            )?.isVisible = true
                        }
                    } else { // If Subscription inactive , hice the mpp options from settings
                        hideAccountPreferences(fragmentContext)
                    }
                }
            }

            // The cast is non-nullable, so the push alerts key must exist in the inflated XML as a
            // SwitchPreference, or this line throws.
            val pushAlertsPreference = fragmentContext.findPreference<Preference>(fragmentContext.getString(R.string.pref_push_alerts)) as SwitchPreference
            pushAlertsPreference.isChecked = pushNotificationsState

            // This cast is nullable, so a missing testing category is tolerated. When the category
            // is present, every state hides it.
            val testingOptionsCategory = fragmentContext.findPreference<Preference>(
                fragmentContext.resources.getString(R.string.pref_testing_options_key)
            ) as PreferenceCategory?
            testingOptionsCategory?.isVisible = false

            // Like the push alerts switch, this key must resolve to a SwitchPreference, or the
            // cast throws.
            val qaEnvironmentPreference = fragmentContext.findPreference<Preference>(fragmentContext.getString(R.string.pref_qa_environment)) as SwitchPreference
            qaEnvironmentPreference.isChecked = isQAEnvironment

            // Runs for every state, including states where the account rows were hidden.
            updateAboutLinks(fragmentContext, viewModel, links)
        }
    }

    /**
     * Returns null for a blank url, which leaves the preference with no click handler. The click
     * handler casts the view model to SettingsViewModel before opening the link.
     */
    private fun createClickListener(url: String, title: String, viewModel: ViewModel?): Preference.OnPreferenceClickListener? {
        return if (!url.isBlank()) {
            Preference.OnPreferenceClickListener {
                (viewModel as SettingsViewModel).openExternalLink(url, title)
                // Returning true tells the preference framework the click was handled.
                true
            }
        } else {
            null
        }
    }

    /**
     * Hides my account, sign in, subscribe and create account. User info, manage subscriptions and
     * sign out keep whatever visibility they already had.
     */
    private fun hideAccountPreferences(fragmentContext: SettingsActivity.GeneralPreferenceFragment) {
        fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_my_account
            )
        )?.isVisible = false
        fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_sign_in
            )
        )?.isVisible = false
        fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_subscribe
            )
        )?.isVisible = false
        fragmentContext.findPreference<Preference>(
            fragmentContext.getString(
                R.string.pref_create_account
            )
        )?.isVisible = false
    }

    /**
     * True only when the valid-subscription flag is set, the subscriber-without-account flag is
     * not, a user is present and that user is not migrated. Example: (true, type), (false, null)
     * and a non-migrated user give true; the same inputs with a migrated user give false.
     */
    private fun isUserSignedInAndNoActiveSubscriptionAndActiveGooglePurchase(
        subscriptionState: Pair<Boolean, SubscriptionType?>,
        subscriberWithoutAccount: Pair<Boolean, SubscriptionType?>,
        user: Option<User>
    ) = subscriptionState.first && !subscriberWithoutAccount.first &&
        user.isDefined() && !user.exists { it.isMigratedAccount }

    /**
     * A missing preference is skipped. A blank url hides the preference; any other url makes a
     * click open it, with the preference summary as the title. Nothing here makes a hidden
     * preference visible again.
     */
    private fun bindLinkPreference(url: String, preference: Preference?, viewModel: ViewModel) {
        preference?.let {
            if (url.isBlank()) {
                preference.isVisible = false
            } else {
                preference.onPreferenceClickListener =
                    createClickListener(url, preference.summary.toString(), viewModel)
            }
        }
    }

    private fun <V : BaseViewModel> updateAboutLinks(fragmentContext: SettingsActivity.GeneralPreferenceFragment, viewModel: V, links: Option<Links>) {
        val termsOfUseLink = fragmentContext.findPreference<Preference>(fragmentContext.getString(R.string.pref_terms_of_services))
        val privacyPolicyLink = fragmentContext.findPreference<Preference>(
            fragmentContext.getString(
                R.string.pref_privacy_policy
            )
        )

        val copyRightLink = fragmentContext.findPreference<Preference>(fragmentContext.getString(R.string.pref_copy_right))

        // With no links, only a console error is logged, and the three preferences keep their
        // earlier state and listeners.
        when (links) {
            None -> LogEntriesService.logErrorToConsole(
                this.tag(),
                "Empty Data Found.",
                "About Links Data Was Empty Or Null"
            )
            is Some -> {
                bindLinkPreference(links.t.copyright, copyRightLink, viewModel)
                bindLinkPreference(links.t.privacyPolicy, privacyPolicyLink, viewModel)
                bindLinkPreference(links.t.termsOfService, termsOfUseLink, viewModel)
            }
        }
    }

    /**
     * Signed-in layout: sign in and create account are hidden, user info and sign out are shown,
     * and the choice between subscribe and manage subscriptions depends on the subscription id and
     * end date.
     */
    private fun showUserInfo(
        fragmentContext: SettingsActivity.GeneralPreferenceFragment,
        user: User,
        isBillingActive: Boolean,
        currentAccountStatus: StatusInfo
    ) {
        fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_sign_in
            )
        )?.isVisible = false
        fragmentContext.findPreference<Preference>(
            fragmentContext.getString(
                R.string.pref_create_account
            )
        )?.isVisible = false
        val userInfo = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_user_info
            )
        )

        val subscribe = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_subscribe
            )
        )

        val manageSubscriptions = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_manage_subscriptions
            )
        )
        val signOut = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_sign_out
            )
        )

        // The title and icon are set on every call, whatever the subscription branch.
        userInfo?.title = user.displayName
        userInfo?.setIcon(R.drawable.icon_account_circle)
        // Without a subscription id, the user is treated like one without an active subscription,
        // whatever the end date holds.
        when (user.subscriptionId) {
            is Some -> {
                val timeFormat = "yyyy-MM-dd'T'HH:mm:ss"
                // A missing end date is checked as an empty string against the pattern above.
                val isValid = TimeUtils.isValidFormat(user.subscriptionEndDate.getOrElse { "" }, timeFormat)
                if (isValid) {
                    subscribe?.isVisible = false
                    manageSubscriptions?.isVisible = true
                    // The wording depends on the account status and the billing flag, and this
                    // call may update previousAccountStatus.
                    userInfo?.summary = getSubscriptionSummary(fragmentContext, isBillingActive, currentAccountStatus)
                } else {
                    // if subscription expired
                    subscribe?.isVisible = true
                    manageSubscriptions?.isVisible = false
                    // This branch shows the same message and button pair as the no-subscription-id
                    // case below.
                    userInfo?.summary = fragmentContext.getString(R.string.settings_no_active_subscription_message)
                }
            }
            None -> {
                subscribe?.isVisible = true
                manageSubscriptions?.isVisible = false
                userInfo?.summary = fragmentContext.getString(R.string.settings_no_active_subscription_message)
            }
        }
        // User info and sign out end up visible on every signed-in path, whichever subscription
        // branch ran.
        userInfo?.isVisible = true
        signOut?.isVisible = true
    }

    /**
     * Picks the summary text and updates previousAccountStatus as a side effect. Expired and
     * cancelled statuses do not change the remembered status; they reuse it.
     */
    fun getSubscriptionSummary(
        fragmentContext: SettingsActivity.GeneralPreferenceFragment,
        isBillingActive: Boolean,
        currentAccountStatus: StatusInfo
    ): String {
        var summary = ""
        // Example: OnHold with billing off shows the suspended summary; a following Expired also
        // shows suspended. OnHold with billing on shows the normal summary and resets the memory,
        // so a following Cancelled shows normal.
        when (currentAccountStatus) {
            is OnHold -> {
                // Stored before the billing check so that an unbilled hold is still remembered for
                // later expired or cancelled states.
                previousAccountStatus = currentAccountStatus
                if (isBillingActive) {
                    summary = fragmentContext.getString(R.string.settings_subscription_summary)
                    // A hold with active billing is forgotten, so later expired or cancelled
                    // states read as normal.
                    previousAccountStatus = Other("")
                } else {
                    summary = fragmentContext.getString(R.string.settings_suspended_subscription_summary)
                }
            }
            is ExpiredAccountStatus, is CancelledAccountStatus -> summary =
                when (previousAccountStatus) {
                    is OnHold -> fragmentContext.getString(R.string.settings_suspended_subscription_summary)
                    else -> fragmentContext.getString(R.string.settings_subscription_summary)
                }
            else -> {
                    // Any other status replaces the remembered one, which clears an earlier
                    // OnHold.
                    previousAccountStatus = currentAccountStatus
                    summary = fragmentContext.getString(R.string.settings_subscription_summary)
                }
        }
        return summary
    }

    /**
     * Signed-out layout: sign in and subscribe are shown, and user info, manage subscriptions,
     * sign out and create account are hidden.
     */
    private fun updateSignedOutPreferences(fragmentContext: SettingsActivity.GeneralPreferenceFragment, isBillingActive: Boolean) {
        val signIn = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_sign_in
            )
        )

        signIn?.isVisible = true
        val subscribe = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_subscribe
            )
        )

        subscribe?.isVisible = true
        val userInfo = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_user_info
            )
        )
        userInfo?.isVisible = false
        val manageSubscriptions = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_manage_subscriptions
            )
        )
        manageSubscriptions?.isVisible = false
        val signOut = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_sign_out
            )
        )
        signOut?.isVisible = false
        val createAccount =
            fragmentContext.findPreference<Preference>(
                fragmentContext.getString(
                    R.string.pref_create_account
                )
            )
        createAccount?.isVisible = false

        // With billing active, this overrides the subscribe and manage pair set above: subscribe
        // is hidden again and manage subscriptions is shown.
        if (isBillingActive) {
            val sub = fragmentContext.findPreference<Preference>(
                fragmentContext.resources.getString(
                    R.string.pref_subscribe
                )
            )
            sub?.isVisible = false
            val manageSub = fragmentContext.findPreference<Preference>(
                fragmentContext.resources.getString(
                    R.string.pref_manage_subscriptions
                )
            )
            manageSub?.isVisible = true
        }
    }

    /**
     * Layout for a subscriber without an account: manage subscriptions, create account and user
     * info are shown, and sign in, subscribe and sign out are hidden.
     */
    fun updateNoAccountPreferences(fragmentContext: SettingsActivity.GeneralPreferenceFragment, type: SubscriptionType?) {
        val signIn = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_sign_in
            )
        )

        signIn?.isVisible = false
        val subscribe = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_subscribe
            )
        )

        subscribe?.isVisible = false
        val signOut = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_sign_out
            )
        )
        signOut?.isVisible = false

        val manageSub = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_manage_subscriptions
            )
        )
        manageSub?.isVisible = true

        val createAccount = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_create_account
            )
        )
        createAccount?.isVisible = true

        val userInfo = fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(
                R.string.pref_user_info
            )
        )
        userInfo?.let {
            it.isVisible = true
            // Clearing the title removes a name that showUserInfo may have set. Clearing the
            // intent means a tap on the row starts no activity.
            it.title = null
            it.intent = null
            // The summary names the subscription type's label. With a null type, the row keeps its
            // previous summary.
            type?.let { type -> it.summary = fragmentContext.getString(R.string.settings_subscription_no_account_summary, fragmentContext.getString(type.label)) }
        }
    }
}
