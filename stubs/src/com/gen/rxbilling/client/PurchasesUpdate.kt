// Stand-in for RxBilling's PurchasesUpdate: a purchase-flow result code with its purchases.
package com.gen.rxbilling.client

import com.android.billingclient.api.Purchase

sealed class PurchasesUpdate(val code: Int, val purchases: List<Purchase>) {
    class Success(code: Int, purchases: List<Purchase>) : PurchasesUpdate(code, purchases)
    class Canceled(code: Int, purchases: List<Purchase>) : PurchasesUpdate(code, purchases)
    class Failed(code: Int, purchases: List<Purchase>) : PurchasesUpdate(code, purchases)
}
