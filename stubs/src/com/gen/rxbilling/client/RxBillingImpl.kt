// Stand-in for RxBillingImpl. It answers unpaid: no purchases, every purchase flow ends cancelled,
// acknowledgements succeed. SKU details come from the stand-in store's subscription SKUs below.
// Only a test sets `purchases`, sends a purchases update or makes billing unavailable (no Play account).
package com.gen.rxbilling.client

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.gen.rxbilling.connection.BillingClientFactory
import com.gen.rxbilling.exception.BillingException
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.PublishProcessor

class RxBillingImpl(private val billingFactory: BillingClientFactory) : RxBilling {

    @Volatile
    var purchases: List<Purchase> = emptyList()

    /** For tests: false as on a device with no Play account; purchases and SKU details then fail. */
    @Volatile
    var available = true

    /** The purchase tokens acknowledged so far. */
    val acknowledged: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private val updates = PublishProcessor.create<PurchasesUpdate>().toSerialized()

    /** For tests: delivers a purchases update as the store would after a purchase flow. */
    fun sendUpdate(update: PurchasesUpdate) = updates.onNext(update)

    override fun observeUpdates(): Flowable<PurchasesUpdate> = updates

    override fun getPurchases(skuType: String): Single<List<Purchase>> = Single.fromCallable { checkAvailable(); purchases }

    override fun getSkuDetails(params: SkuDetailsParams): Single<List<SkuDetails>> = Single.fromCallable {
        checkAvailable()
        params.skusList.filter { params.skuType == BillingClient.SkuType.SUBS && it in STORE_SKUS }.map { sku ->
            val (title, price, micros) = STORE_SKUS.getValue(sku)
            SkuDetails("""{"productId":"$sku","type":"subs","title":"$title","description":"$title","price":"$price",""" +
                """"price_amount_micros":$micros,"price_currency_code":"USD","subscriptionPeriod":"${if (sku.endsWith("annual")) "P1Y" else "P1M"}"}""")
        }
    }

    override fun launchFlow(activity: Activity, params: BillingFlowParams): Completable = Completable.fromAction {
        updates.onNext(PurchasesUpdate.Canceled(BillingClient.BillingResponseCode.USER_CANCELED, emptyList()))
    }

    override fun acknowledge(params: AcknowledgePurchaseParams): Completable =
        Completable.fromAction { acknowledged.add(params.purchaseToken) }

    private fun checkAvailable() {
        if (!available) throw BillingException.BillingUnavailableException()
    }

    companion object {
        /** The store's subscription SKUs: title, price and price in micros. */
        private val STORE_SKUS = mapOf(
            "digital_monthly" to Triple("Digital access, monthly", "$9.99", 9_990_000L),
            "digital_annual" to Triple("Digital access, annual", "$99.99", 99_990_000L)
        )
    }
}
