package com.elnoro.phoenix.ema.services.api.signin.model.request

data class SignInRequest(val email: String, val password: String)

data class CreateAccountRequest(val email: String, val password: String, val firstName: String? = null, val lastName: String? = null)

/** A Google Play purchase as synced to the account; also the answer of the latest-purchase call. */
data class PurchaseRequest(
    val orderId: String? = null,
    val packageName: String? = null,
    val sku: String? = null,
    val purchaseToken: String? = null
)

/** A metered story view: the signed-in reader's session, else the device's reader id. */
data class MeterRequest(val storyId: String, val sessionId: String? = null, val readerId: String? = null)
