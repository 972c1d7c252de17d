/*
 * Subscription settings from the config: feature flags, the account API base URL and Google client
 * id, and market contact details. It also holds a session refresh interval in minutes and the
 * products offered. Every field is nullable.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

data class SubscriptionsResponse(
    val enabled: Boolean? = null,
    val melvilleApiBaseUrl: String? = null,
    val melvilleGoogleClientId: String? = null,
    val enabledComboPrintSubscriber: Boolean? = null,
    val customerServiceEmail: String? = null,
    val marketName: String? = null,
    val marketUrl: String? = null,
    val sessionIdRefreshIntervalMinutes: Long? = null,
    val products: List<ProductResponse>? = null
)
