package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

/**
 * Holds metering information for the user.
 * @property allowAccess: Whether the user has been granted access to content.
 * @property location: Information on the user's location.
 * @property meterCounts: The user's meter counts.
 * @property statusCode: The metering status code.
 */
class Metering(
    val allowAccess: Boolean,
    val location: Option<Location> = Option.empty(),
    val meterCounts: Option<MeterCounts> = Option.empty(),
    val statusCode: Option<Int> = Option.empty(),
) {
    override fun hashCode(): Int {
        // allowAccess contributes 1 or 0, then each later field is folded in with multiplier 31,
        // so reordering fields changes the hash.
        var result = if (allowAccess) 1 else 0
        result = 31 * result + location.hashCode()
        result = 31 * result + meterCounts.hashCode()
        result = 31 * result + statusCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "Metering(allowAccess=$allowAccess, location=$location, meterCounts=$meterCounts, statusCode=$statusCode)"
    }

    /**
     * Compares the same four fields that hashCode mixes, so keep both lists in step.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Metering) return false
        return allowAccess == other.allowAccess && location == other.location && meterCounts == other.meterCounts && statusCode == other.statusCode
    }
}
