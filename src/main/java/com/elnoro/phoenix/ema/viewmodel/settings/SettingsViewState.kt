/*
 * Settings screen snapshot, one of the SettingsState variants, where links, subscription config
 * and user are Arrow Option values, so absence is None rather than null.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.config.model.response.Links

/**
 * Each Pair couples a flag with a SubscriptionType, and as a data class, equality and copy cover
 * all ten constructor fields.
 */
data class SettingsViewState(
    val pushNotificationsState: Boolean,
    val links: Option<Links>,
    val subscriptionsState: Option<SubscriptionConfig>,
    val user: Option<User>,
    val isSignedIn: Boolean,
    val isSubscriberWithoutAccount: Pair<Boolean, SubscriptionType>,
    val validSubscription: Pair<Boolean, SubscriptionType>,
    val isQAEnvironment: Boolean,
    val isBillingActive: Boolean,
    val currentAccountStatus: StatusInfo
) : SettingsState()
