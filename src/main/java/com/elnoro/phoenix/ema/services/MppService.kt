package com.elnoro.phoenix.ema.services

import android.content.Context
import com.android.billingclient.api.BillingClient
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
import com.elnoro.phoenix.ema.services.api.signin.model.request.CreateAccountRequest
import com.elnoro.phoenix.ema.services.api.signin.model.request.PurchaseRequest
import com.elnoro.phoenix.ema.services.api.signin.model.request.SignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.AccessResponse
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import com.elnoro.phoenix.ema.exception.auth.AuthException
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

    /**
     * Signs in to the MPP account; the user is saved with the email and password that sign them in again.
     */
    fun signInWithPassword(email: String, password: String): Flowable<User> =
            signedIn(melvilleApi().flatMap { it.signIn(SignInRequest(email, password)).toFlowable(BackpressureStrategy.MISSING) }, email, password)

    /**
     * Creates the MPP account; its user is signed in and saved as signInWithPassword saves one.
     */
    fun createAccount(email: String, password: String, firstName: String, lastName: String): Flowable<User> =
            signedIn(melvilleApi().flatMap {
                it.createAccount(CreateAccountRequest(email, password, firstName, lastName)).toFlowable(BackpressureStrategy.MISSING)
            }, email, password)

    private fun signedIn(response: Flowable<SocialResponse>, email: String, password: String): Flowable<User> =
            response.map { User(it.sessionId.orEmpty(), it.firstName.toOption(), it.lastName.toOption(), it.email.toOption(), it.userId.orEmpty(),
                    accountReference = it.accountReference.orEmpty()) }
                    .doOnNext { userService.saveSignIn(it, "mpp", mapOf("user_e" to email, "user_p" to password)) }

    /**
     * The account's entitlements (right) when it has any, else its active subscriptions (left). An expired
     * session fails with HTTP 401.
     */
    fun checkAccess(sessionId: String, userId: String): Flowable<Either<List<Subscription>, List<MppEntitlement>>> =
            access(sessionId, userId).map { it.toAccess() }

    /**
     * The user with the account's access and the name and end date of its active subscription as digital access;
     * the user's subscription is the active one, else the account's first.
     */
    fun withAccess(user: User): Flowable<User> = access(user.sessionId, user.userId).map { response ->
        val active = response.subscriptions.orEmpty().firstOrNull { it.status == "ACTIVE" }
        val subscription = active ?: response.subscriptions.orEmpty().firstOrNull()
        user.copy(access = response.toAccess(), digitalAccessName = active?.name, digitalAccessExpiration = active?.endDate,
                subscriptionId = subscription?.subscriptionsId.toOption(), subscriptionEndDate = subscription?.endDate.toOption(),
                subscriptionName = subscription?.name.orEmpty(), subscriptionsId = subscription?.subscriptionsId.orEmpty())
    }

    private fun access(sessionId: String, userId: String): Flowable<AccessResponse> =
            melvilleApi().flatMap { it.checkAccess(sessionId, userId).toFlowable(BackpressureStrategy.MISSING) }

    private fun AccessResponse.toAccess(): Either<List<Subscription>, List<MppEntitlement>> =
            if (entitlements.orEmpty().isNotEmpty()) Either.right(entitlements.orEmpty().map { MppEntitlement() })
            else Either.left(subscriptions.orEmpty().filter { it.status == "ACTIVE" }.map { it.toSubscription() })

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

    // The newest Play subscription purchase of this device; an error when there is none.
    fun getLatestInAppPurchase(): Flowable<GooglePurchase> = rxBilling.getPurchases(BillingClient.SkuType.SUBS).toFlowable()
            .map { purchases ->
                purchases.maxByOrNull { it.purchaseTime }?.run {
                    GooglePurchase(orderId.toOption(), packageName.toOption(), skus.firstOrNull().toOption(), Some(purchaseTime),
                            purchaseToken.toOption(), Some(isAutoRenewing))
                } ?: throw NoSuchElementException("No Play purchase")
            }

    // Adds the purchase to the user's account.
    fun syncPurchase(user: User, purchase: GooglePurchase): Flowable<NativeBilling> = melvilleApi()
            .flatMap {
                it.syncPurchase(user.sessionId, PurchaseRequest(purchase.orderId.orNull(), purchase.packageName.orNull(),
                        purchase.sku.orNull(), purchase.purchaseToken.orNull())).toFlowable(BackpressureStrategy.MISSING)
            }
            .map { NativeBilling(it.sessionToken.toOption()) }

    // The account's digital access, read with the signed-in user's session.
    fun getDigitalAccess(userId: String, accountReference: String): Flowable<String> = userService.getUser()
            .map { it.getOrElse { throw AuthException.NoUserException() }.sessionId }
            .flatMap { session -> melvilleApi().flatMap { it.digitalAccess(session, userId, accountReference).toFlowable(BackpressureStrategy.MISSING) } }
            .map { it.digitalAccess.orEmpty() }
}
