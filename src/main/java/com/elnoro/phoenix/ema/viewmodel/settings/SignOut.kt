/*
 * SettingsState variant for sign-out, holding an optional flag and SubscriptionType pair.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType

data class SignOut(
    val hasLocalPurchase: Option<Pair<Boolean, SubscriptionType>>
) : SettingsState()
