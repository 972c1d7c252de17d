/*
 * Reports whether the user holds an active subscription as a stream of booleans, and refreshes a
 * cached subscriber flag from the billing library. observeSubscription follows the user stream: a
 * signed-in user with a subscription id is judged by the subscription end date, and any other case
 * reads the cached preference boolean. Only the purchase handler writes that boolean, after
 * refreshSubscriptions queries "subs" purchases, so observers read false or a stale value until a
 * refresh completes.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import arrow.core.None
import arrow.core.Some
import arrow.core.getOrElse

import com.android.billingclient.api.Purchase
import com.gen.rxbilling.exception.BillingException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.PreferenceHelper
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.logTag

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class ActiveSubscriptionService(
  private val userService: UserService,
  private val rxBilling: com.gen.rxbilling.client.RxBilling
) : AnalyticsTracker {

  /**
   * Each inner Flowable emits a single value, so every user emission produces exactly one boolean,
   * computed at that moment.
   */
  override fun observeSubscription(context: Context): Flowable<Boolean> {
    return userService.userFlowable
        .flatMap { user ->
          when(user) {
            is Some -> resolveSubscriptionStatus(user.t, context)
            is None -> readCachedSubscription(context)
          }
        }
  }

  override fun refreshSubscriptions(context: Context): Disposable {
    return rxBilling.getPurchases("subs")
        .subscribe(
            PurchaseResultHandler(context),
            Consumer<Throwable> {
              // Every failure is logged and recorded in Crashlytics, and only billing-unavailable
              // errors also go to LogEntriesService; the cached flag keeps its previous value.
              FirebaseCrashlytics.getInstance().log("getPurchases fail")
              if (it is BillingException.BillingUnavailableException) {
                LogEntriesService.logError(this.logTag, "Can't validate appsubscriber variable through rxbilling")
              }
              FirebaseCrashlytics.getInstance().recordException(it)
            }
        )
  }

  /**
   * Same query as refreshSubscriptions; the caller owns the returned Disposable.
   */
  override fun checkActiveSubscription(context: Context): Disposable = refreshSubscriptions(context)

  private fun resolveSubscriptionStatus(user: User, context: Context): Flowable<Boolean> {
    return when (user.subscriptionId) {
      is Some -> checkValid(user)
      is None -> readCachedSubscription(context)
    }
  }

  private fun readCachedSubscription(context: Context): Flowable<Boolean> {
    val isSubscribed = PreferenceHelper.preferences(context, "preference-app-subscriber")
        .sharedPreferences
        .getBoolean("key-app-subscriber", false)
    return Flowable.just(isSubscribed)
  }

  private fun checkValid(user: User): Flowable<Boolean> {
    val subscribeDate = user.subscriptionEndDate.getOrElse { "" }

    // Validity is checked once per user emission, so the value does not change when the end date
    // passes until the user stream emits again.
    return Flowable.just(
        TimeUtils.isDateValid(subscribeDate, "yyyy-MM-dd'T'HH:mm:ss")
    )
  }

  private class PurchaseResultHandler(private val context: Context) : Consumer<List<Purchase>> {

    override fun accept(purchasesList: List<Purchase>) {
      FirebaseCrashlytics.getInstance().log("getPurchases complete")
      // Any returned purchase counts, whatever its state: one purchase gives true, an empty list
      // gives false.
      val isSubscribed = purchasesList.isNotEmpty()

      // cache the result in the subscriber preferences
      PreferenceHelper.preferences(context, "preference-app-subscriber")
          .set("key-app-subscriber", isSubscribed)

      if (!isSubscribed) {
        // reset the direct conversion key to -1 when there is no subscription
        PreferenceHelper.preferences(context, "preference-app-direct-conversion")
            .set("key-app-direct-conversion", -1)
      }
    }
  }


}
