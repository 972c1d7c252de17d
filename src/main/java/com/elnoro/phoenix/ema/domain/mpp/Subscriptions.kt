/*
 * Holds an optional list of Subscription values. Equality compares element by element in order,
 * and an absent list never equals a present empty list.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

class Subscriptions(
    val subscriptions: Option<List<Subscription>> = Option.empty()
) {

    override fun hashCode(): Int {
        return subscriptions.hashCode()
    }

    override fun toString(): String {
        return "Subscriptions(subscriptions=$subscriptions)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Subscriptions) return false

        if (subscriptions != other.subscriptions) return false

        return true
    }
}
