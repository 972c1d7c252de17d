/*
 * Response bodies of the account API: subscription lists, access checks, digital access, purchase
 * sync and story metering. Nearly every field is nullable. MeterResponse.allowAccess instead
 * defaults to false.
 */
package com.elnoro.phoenix.ema.services.api.signin.model.response

/** One of the account's subscriptions; status is ACTIVE, ON_HOLD, EXPIRED or CANCELLED. */
data class MppSubscriptionResponse(
    val subscriptionsId: String? = null,
    val name: String? = null,
    val type: String? = null,
    val status: String? = null,
    val description: String? = null,
    val nextPaymentDate: String? = null,
    val endDate: String? = null
)

data class MppSubscriptionsResponse(val subscriptions: List<MppSubscriptionResponse>? = null)

data class AccessResponse(
    val userId: String? = null,
    val subscriptions: List<MppSubscriptionResponse>? = null,
    val entitlements: List<String>? = null
)

/**
 * expiration is kept as an unparsed string, like the subscription dates above.
 */
data class DigitalAccessResponse(val digitalAccess: String? = null, val name: String? = null, val expiration: String? = null)

data class PurchaseSyncResponse(val sessionToken: String? = null)

/**
 * meterCounts pairs the views counted so far with the limit; either count may be absent.
 */
data class MeterResponse(
    val allowAccess: Boolean = false,
    val statusCode: Int? = null,
    val location: String? = null,
    val meterCounts: MeterCountsResponse? = null
)

data class MeterCountsResponse(val accessMeter: Int? = null, val meterLimit: Int? = null)
