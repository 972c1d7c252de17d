/*
 * Holds an optional session token and compares, hashes and prints by that single value alone, so
 * two instances built with the default empty Option are equal.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

class NativeBilling(
    val sessionToken: Option<String> = Option.empty()
) {
    override fun hashCode(): Int {
        return sessionToken.hashCode()
    }

    override fun toString(): String {
        return "NativeBilling(sessionToken=$sessionToken)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NativeBilling) return false

        if (sessionToken != other.sessionToken) return false

        return true
    }
}
