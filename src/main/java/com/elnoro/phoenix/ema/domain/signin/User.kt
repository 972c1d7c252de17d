/*
 * Signed-in user built from the account service's responses. access holds either the account's
 * subscriptions (left) or its entitlements (right) and defaults to an empty left. A new User is
 * therefore not a subscriber until access is filled in.
 */
package com.elnoro.phoenix.ema.domain.signin

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.mpp.MppEntitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription

data class User(
    val sessionId: String,
    val firstName: Option<String>,
    val lastName: Option<String>,
    val email: Option<String> = None,
    val userId: String,
    val access: Either<List<Subscription>, List<MppEntitlement>> = Either.left(emptyList()),
    val subscriptionId: Option<String> = None,
    val subscriptionEndDate: Option<String> = None,
    val subscriptionName: String = "",
    val subscriptionsId: String = "",
    val accountReference: String = "",
    val digitalAccess: String = "",
    val digitalAccessName: String? = null,
    val digitalAccessExpiration: String? = null,
    val isMigratedAccount: Boolean = false
) {
    /**
     * Joins the present name parts with one space: a first name alone gives just that name, and no
     * names give an empty string.
     */
    val displayName: String
        get() = listOfNotNull(firstName.orNull(), lastName.orNull()).joinToString(" ")

    /**
     * A non-empty list on either side counts.
     */
    fun isSubscriber(): Boolean = access.fold({ it.isNotEmpty() }, { it.isNotEmpty() })
}
