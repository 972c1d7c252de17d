package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.Either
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

    fun getMppStatus(): Flowable<Subscriptions> = Flowable.just(Subscriptions())

    fun subscriptionsFor(subscriptionsId: String, subscriptionName: String): Flowable<Subscriptions> =
            Flowable.just(Subscriptions())

    fun getLatestInAppPurchase(): Flowable<GooglePurchase> = Flowable.empty()

    fun syncPurchase(user: User, purchase: GooglePurchase): Flowable<NativeBilling> = Flowable.empty()

    fun getDigitalAccess(userId: String, accountReference: String): Flowable<String> = Flowable.empty()
}
