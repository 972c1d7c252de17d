package com.elnoro.phoenix.ema.services

import android.content.Context
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

/**
 * The Play subscription status of the device's user.
 */
interface AnalyticsTracker {
    fun observeSubscription(context: Context): Flowable<Boolean>
    fun refreshSubscriptions(context: Context): Disposable
    fun checkActiveSubscription(context: Context): Disposable
}
