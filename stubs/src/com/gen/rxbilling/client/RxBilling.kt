// Stand-in for RxBilling's RxBilling interface (the members the app calls).
package com.gen.rxbilling.client

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

interface RxBilling {
    fun observeUpdates(): Flowable<PurchasesUpdate>

    fun getPurchases(skuType: String): Single<List<Purchase>>

    fun getSkuDetails(params: SkuDetailsParams): Single<List<SkuDetails>>

    fun launchFlow(activity: Activity, params: BillingFlowParams): Completable

    fun acknowledge(params: AcknowledgePurchaseParams): Completable
}
