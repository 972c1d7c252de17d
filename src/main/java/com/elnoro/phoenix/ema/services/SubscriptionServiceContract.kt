/*
 * Lists the subscription operations other services depend on: acknowledging a purchase, streaming
 * the subscription config and the social sign-in URL, and mapping a set of subscriptions to a
 * status.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

interface SubscriptionServiceContract {
    fun acknowledgePurchase(purchaseId: String?): Disposable
    fun getSubscriptionConfig(): Flowable<Option<SubscriptionConfig>>
    fun getSocialSignInApiBaseUrl(): Flowable<Option<String>>
    fun getSubscriptionStatusInfo(subscriptionsList: Option<List<Subscription>>): StatusInfo
}
