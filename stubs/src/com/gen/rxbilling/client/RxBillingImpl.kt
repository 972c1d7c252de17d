// Stand-in for RxBilling's RxBillingImpl. It answers unpaid: no purchases and no products, every
// purchase flow ends cancelled, acknowledgements succeed. Only a test sets `purchases`.
package com.gen.rxbilling.client

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.gen.rxbilling.connection.BillingClientFactory
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.PublishProcessor

class RxBillingImpl(private val billingFactory: BillingClientFactory) : RxBilling {

    @Volatile
    var purchases: List<Purchase> = emptyList()

    private val updates = PublishProcessor.create<PurchasesUpdate>().toSerialized()

    override fun observeUpdates(): Flowable<PurchasesUpdate> = updates

    override fun getPurchases(skuType: String): Single<List<Purchase>> = Single.fromCallable { purchases }

    override fun getSkuDetails(params: SkuDetailsParams): Single<List<SkuDetails>> = Single.just(emptyList())

    override fun launchFlow(activity: Activity, params: BillingFlowParams): Completable = Completable.fromAction {
        updates.onNext(PurchasesUpdate.Canceled(BillingClient.BillingResponseCode.USER_CANCELED, emptyList()))
    }

    override fun acknowledge(params: AcknowledgePurchaseParams): Completable = Completable.complete()
}
