/*
 * Wraps one optional access meter count, and both equality and hash come straight from that
 * Option, so two instances with no count set are equal.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

class MeterCounts(
    val accessMeter: Option<Int> = Option.empty(),
) {
    override fun hashCode(): Int {
        return accessMeter.hashCode()
    }

    override fun toString(): String {
        return "MeterCounts(accessMeter=$accessMeter)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeterCounts) return false

        if (accessMeter != other.accessMeter) return false

        return true
    }
}
