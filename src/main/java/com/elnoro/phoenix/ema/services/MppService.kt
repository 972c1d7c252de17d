package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.Either
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.mpp.AccountDetails
import com.elnoro.phoenix.ema.domain.mpp.CancelledAccountStatus
import com.elnoro.phoenix.ema.domain.mpp.ExpiredAccountStatus
import com.elnoro.phoenix.ema.domain.mpp.OnHold
import com.elnoro.phoenix.ema.domain.mpp.Other
import com.elnoro.phoenix.ema.domain.mpp.RecurringPaymentInfo
import com.elnoro.phoenix.ema.exception.LoadContentException
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.signin.MelvilleApi
import com.elnoro.phoenix.ema.services.api.signin.model.response.MppSubscriptionResponse
import io.reactivex.BackpressureStrategy
import com.elnoro.phoenix.ema.domain.mpp.GooglePurchase
import com.elnoro.phoenix.ema.domain.mpp.MppEntitlement
import com.elnoro.phoenix.ema.domain.mpp.NativeBilling
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.gen.rxbilling.client.RxBilling
import io.reactivex.Flowable

/** An account subscription as the domain holds it; the status names the StatusInfo. */
internal fun MppSubscriptionResponse.toSubscription(): Subscription {
    val statusInfo = when (status) {
        "ON_HOLD" -> OnHold(description.orEmpty())
        "EXPIRED" -> ExpiredAccountStatus(description.orEmpty())
        "CANCELLED" -> CancelledAccountStatus(description.orEmpty())
        else -> Other(description.orEmpty())
    }
    return Subscription(Some(AccountDetails(Some(RecurringPaymentInfo(statusInfo, nextPaymentDate.orEmpty())))))
}

typealias MppManager = MppService
typealias MppService2 = MppService

/**
 * The account and entitlement back-end.
 */
class MppService(
        private val context: Context,
        private val subscriptionService: SubscriptionService,
        private val userService: UserService,
        private val rxBilling: RxBilling,
        private val cipherHelper: CipherHelper,
        private val securityHelper: SecurityHelper,
        private val analyticsTracker: AnalyticsTracker
) {

    fun signInWithPassword(email: String, password: String): Flowable<User> = Flowable.empty()

    fun checkAccess(sessionId: String, userId: String): Flowable<Either<List<Subscription>, List<MppEntitlement>>> =
            Flowable.empty()

    // The MPP API at the config's melvilleApiBaseUrl.
    private fun melvilleApi(): Flowable<MelvilleApi> = subscriptionService.getSubscriptionConfig()
            .map { config -> config.flatMap { it.melvilleApiBaseUrl }.getOrElse { throw LoadContentException() } }
            .flatMap { url -> RetrofitUtils.getRetrofit(url).map { it.fold({ error -> throw error }, { retrofit -> retrofit.create(MelvilleApi::class.java) }) } }

    /**
     * The subscriptions of the signed-in user's account; none when signed out, and none when the account cannot be
     * read (an expired session is renewed later by AuthAppLifecycleObserver), so the launch goes on.
     */
    fun getMppStatus(): Flowable<Subscriptions> = userService.getUser().flatMap { user ->
        user.fold({ Flowable.just(Subscriptions()) }, { signedIn ->
            melvilleApi().flatMap { it.status(signedIn.sessionId).toFlowable(BackpressureStrategy.MISSING) }
                    .map { response -> Subscriptions(response.subscriptions.orEmpty().map { it.toSubscription() }.toOption()) }
                    .onErrorReturnItem(Subscriptions())
        })
    }

    /**
     * The account's subscriptions under this id, read with the signed-in user's session; none when signed out.
     */
    fun subscriptionsFor(subscriptionsId: String, subscriptionName: String): Flowable<Subscriptions> =
            userService.getUser().flatMap { user ->
                user.fold({ Flowable.just(Subscriptions()) }, { signedIn ->
                    melvilleApi().flatMap { it.subscriptions(subscriptionsId, signedIn.sessionId).toFlowable(BackpressureStrategy.MISSING) }
                            .map { response -> Subscriptions(response.subscriptions.orEmpty().map { it.toSubscription() }.toOption()) }
                })
            }

    fun getLatestInAppPurchase(): Flowable<GooglePurchase> = Flowable.empty()

    fun syncPurchase(user: User, purchase: GooglePurchase): Flowable<NativeBilling> = Flowable.empty()

    fun getDigitalAccess(userId: String, accountReference: String): Flowable<String> = Flowable.empty()
}
