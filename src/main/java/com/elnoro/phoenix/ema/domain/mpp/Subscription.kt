/*
 * Bundles optional account details and default subscription details. Equality and hash defer to
 * each Option, which compares the contained AccountDetails or DefaultSubscriptionInfo through
 * their own equals and hashCode. Those types must therefore keep equals and hashCode consistent
 * for Subscription to work as a map key or set member.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

class Subscription(
    val accountSubscriptionInfo: Option<AccountDetails> = Option.empty(),
    val defaultSubscriptionInfo: Option<DefaultSubscriptionInfo> = Option.empty(),
) {
    override fun hashCode(): Int {
        var result = accountSubscriptionInfo.hashCode()
        result = 31 * result + defaultSubscriptionInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "Subscription(accountSubscriptionInfo=$accountSubscriptionInfo, defaultSubscriptionInfo=$defaultSubscriptionInfo)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Subscription) return false

        if (accountSubscriptionInfo != other.accountSubscriptionInfo) return false
        if (defaultSubscriptionInfo != other.defaultSubscriptionInfo) return false

        return true
    }
}
