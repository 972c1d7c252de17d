/*
 * Immutable state for the purchase screen: market details, store products paired with their
 * SkuDetails, and one-off flags. An Option flag at None means it is not set, and a null
 * errorMessage means there is no error.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.purchase

import arrow.core.None
import arrow.core.Option
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent

data class PurchaseViewState(
    val marketName: String = "",
    val marketUrl: String = "",
    val termsOfService: String = "",
    val privacyPolicy: String = "",
    val products: List<Pair<SubscriptionProduct, SkuDetails>> = emptyList(),
    val showLoader: Option<Boolean> = None,
    val justPurchased: Option<Boolean> = None,
    val errorMessage: AlertDialogContent? = null,
    val dismissSubscriptionPrompt: Option<Boolean> = None,
    val purchaseSynced: Option<Boolean> = None
)
