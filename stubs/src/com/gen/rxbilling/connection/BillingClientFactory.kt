// Stand-in for RxBilling's BillingClientFactory: holds the context and the connection transformer;
// the stand-in RxBillingImpl never connects to Play.
package com.gen.rxbilling.connection

import android.content.Context
import com.android.billingclient.api.BillingClient
import io.reactivex.FlowableTransformer

class BillingClientFactory(
    private val context: Context,
    private val transformer: FlowableTransformer<BillingClient, BillingClient>
)
