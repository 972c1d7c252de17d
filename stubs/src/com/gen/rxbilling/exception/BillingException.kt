// Stand-in for RxBilling's BillingException (the subclass the app checks for).
package com.gen.rxbilling.exception

import com.android.billingclient.api.BillingClient

sealed class BillingException(val code: Int) : Exception("Billing response code $code") {
    class BillingUnavailableException : BillingException(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
}
