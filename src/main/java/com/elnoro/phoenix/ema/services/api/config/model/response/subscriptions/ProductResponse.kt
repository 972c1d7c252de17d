/*
 * One purchasable subscription product from the config: a SKU id plus display texts, all optional.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

data class ProductResponse(
    val skuId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val fullPriceText: String? = null,
    val specialOffer: String? = null
)
