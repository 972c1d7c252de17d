/*
 * Subscription settings in which each optional value is an Option, None by default; only the
 * session refresh interval has a concrete default of 60 minutes. socialSignInApiBaseUrl returns
 * melvilleApiBaseUrl, so both sign-in paths use one base URL.
 */
package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.None
import arrow.core.Option

data class SubscriptionConfig(
    val active: Option<Boolean> = None,
    val melvilleApiBaseUrl: Option<String> = None,
    val melvilleGoogleClientId: Option<String> = None,
    val enabledComboPrintSubscriber: Option<Boolean> = None,
    val customerServiceEmail: Option<String> = None,
    val sessionIdRefreshIntervalMinutes: Long = 60L,
    val marketName: Option<String> = None,
    val marketUrl: Option<String> = None,
    val products: Option<List<SubscriptionProduct>> = None
) {
    val socialSignInApiBaseUrl: Option<String>
        get() = melvilleApiBaseUrl
}
