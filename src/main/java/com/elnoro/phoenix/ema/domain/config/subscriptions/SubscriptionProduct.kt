/*
 * One configured purchasable product with every field optional; productId returns the same Option
 * as sku.
 */
package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.None
import arrow.core.Option

data class SubscriptionProduct(
    val fullPriceText: Option<String> = None,
    val specialOffer: Option<String> = None,
    val description: Option<String> = None,
    val sku: Option<String> = None,
    val title: Option<String> = None
) {
    val productId: Option<String>
        get() = sku
}
