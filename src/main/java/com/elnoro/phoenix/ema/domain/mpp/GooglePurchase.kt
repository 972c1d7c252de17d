/*
 * Value type for a Google purchase record. Each of its six fields is optional and defaults to
 * None, so a field that was never set differs from any present value. Equality, hashing and the
 * text form are written by hand over all six fields in the same order, so equal instances always
 * hash alike.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

class GooglePurchase(
    val orderId: Option<String> = None,
    val packageName: Option<String> = None,
    val sku: Option<String> = None,
    val purchaseTime: Option<Long> = None,
    val purchaseToken: Option<String> = None,
    val isAutoRenewing: Option<Boolean> = None,
) {
    override fun hashCode(): Int {
        // Folds the field hashes from left to right, multiplying by 31 at each step, and Int
        // overflow wraps around.
        var result = orderId.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + sku.hashCode()
        result = 31 * result + purchaseTime.hashCode()
        result = 31 * result + purchaseToken.hashCode()
        result = 31 * result + isAutoRenewing.hashCode()
        return result
    }

    override fun toString(): String {
        return "GooglePurchase(orderId=$orderId, packageName=$packageName, sku=$sku, purchaseTime=$purchaseTime, purchaseToken=$purchaseToken, isAutoRenewing=$isAutoRenewing)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GooglePurchase) return false

        if (orderId != other.orderId) return false
        if (packageName != other.packageName) return false
        if (sku != other.sku) return false
        if (purchaseTime != other.purchaseTime) return false
        if (purchaseToken != other.purchaseToken) return false
        if (isAutoRenewing != other.isAutoRenewing) return false

        return true
    }
}
