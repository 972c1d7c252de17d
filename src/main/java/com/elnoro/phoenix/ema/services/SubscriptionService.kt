/*
 * Supplies subscription settings from the server config and works with Play Billing for
 * subscription purchases. A private loader reads the config from the local database. If that read
 * errors, it fetches the config from the API and stores each fetched value. The config getters map
 * that stream through the extension functions at the end, which turn nullable response fields into
 * Option values. Status lookup walks the first subscription of a list down to its status info, and
 * the billing methods acknowledge a purchase or log the state of a purchase matched by its token.
 */
package com.elnoro.phoenix.ema.services

import android.util.Log
import arrow.core.Option
import arrow.core.firstOrNone
import arrow.core.getOrElse
import arrow.core.toOption
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.domain.mpp.AccountDetails
import com.elnoro.phoenix.ema.domain.mpp.Other
import com.elnoro.phoenix.ema.domain.mpp.RecurringPaymentInfo
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.ProductResponse
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.ERROR
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.EVENT
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.OBJECT
import com.elnoro.phoenix.ema.util.common.defaultDescription
import com.elnoro.phoenix.ema.util.common.logTag
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.koin.core.KoinComponent

class SubscriptionService(
        private val serverConfigApiRepository: ServerConfigApiRepository,
        private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery,
        private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand,
        private val rxBilling: com.gen.rxbilling.client.RxBilling
) : KoinComponent, SubscriptionServiceContract {

    // Reads the stored config, falling back to the API and storing what it returns.
    private fun getServerConfig(): Flowable<ServerConfigResponse> {
        // Only an error from the database read triggers the API call; a database stream that
        // completes without items emits nothing and never reaches the API.
        return serverConfigDatabaseRepositoryQuery.loadServerConfig()
                .onErrorResumeNext(serverConfigApiRepository.fetchServerConfig()
                        .doOnNext {
                            // The save runs as a side effect for each fetched item, before that
                            // item passes downstream to the mappers.
                            serverConfigDatabaseRepositoryCommand.saveServerConfig(it)
                        })
    }

    /**
     * Subscribes at once and hands back the Disposable; the outcome is only logged, with the work
     * on the io scheduler and the callbacks on the main thread.
     */
    override fun acknowledgePurchase(purchaseId: String?): Disposable =
            rxBilling.acknowledge(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseId
                            ?: "")
                    .build())
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .subscribe({ LogEntriesService.logToConsole(logTag(), "Acknowledge success") },
                            { LogEntriesService.logErrorToConsole(logTag(), "Acknowledge error: ${it.message ?: ""}", it) })

    /**
     * cache() applies per call: each call builds a new stream, so separate calls each load the
     * config again, while subscribers to one returned Flowable share a single load.
     */
    override fun getSubscriptionConfig(): Flowable<Option<SubscriptionConfig>> {
        return getServerConfig()
                .map { it.toSubscriptionConfigDomain() }
                .cache()
    }

    /**
     * Yields None when the config has no subscriptions block or that block has no base URL,
     * because flatMap merges the two levels of Option into one.
     */
    override fun getSocialSignInApiBaseUrl(): Flowable<Option<String>> {
        return getServerConfig()
                    .map { it.toSubscriptionConfigDomain().flatMap { it.socialSignInApiBaseUrl } }
                    .cache()
    }

    /**
     * Only a None list ends in Other with the default description. An empty list becomes a default
     * Subscription, and missing nested details are replaced by defaults, so the result is then the
     * statusInfo of a default RecurringPaymentInfo.
     */
    override fun getSubscriptionStatusInfo(subscriptionsList: Option<List<Subscription>>): StatusInfo =
            subscriptionsList.map { it.firstOrNone() }
                    .map { it.getOrElse { Subscription() } }
                    .map { it.accountSubscriptionInfo.getOrElse { AccountDetails() } }
                    .map { it.recurringPaymentInfo.getOrElse { RecurringPaymentInfo() } }
                    .map { it.statusInfo }
                    .getOrElse { Other(String.defaultDescription()) }
                    .also { Log.v(logTag(), "Account status is $it") }

    /**
     * Returns exactly what getSubscriptionStatusInfo returns for the same list, with no further
     * checks.
     */
    fun isAccountOnHold(subscriptions: Option<List<Subscription>>): StatusInfo = getSubscriptionStatusInfo(subscriptions)

    /**
     * Like subscriptionConfigFlowable, this returns a fresh stream with its own cache on each
     * call.
     */
    fun observeConfig(): Flowable<Option<SubscriptionConfig>> = getSubscriptionConfig()

    fun subscriptionConfigFlowable(): Flowable<Option<SubscriptionConfig>> = getSubscriptionConfig()

    /**
     * Logs the Play state of the subscription bought with this purchase token; no token, no lookup.
     */
    fun getSubscriptionInfo(purchaseToken: String?): Disposable = if (purchaseToken == null) Disposables.disposed() else
            rxBilling.getPurchases("subs")
                    .map { purchases -> purchases.filter { it.purchaseToken == purchaseToken } }
                    .subscribeOn(AppSchedulers.io())
                    .subscribe({ purchases -> purchases.forEach { LogEntriesService.logEntries(logTag(), EVENT to "Subscription info",
                            OBJECT to "${it.skus}: state ${it.purchaseState}, auto-renewing ${it.isAutoRenewing}, acknowledged ${it.isAcknowledged}") } },
                            { LogEntriesService.logEntries(logTag(), EVENT to "Subscription info error", ERROR to "$it") })
}

/**
 * A null list gives None, while an empty list gives Some of an empty list.
 */
private fun List<ProductResponse>?.toProductDomainList() = this?.map { it.toProductDomain() }.toOption()

/**
 * Each nullable response field becomes its own Option, passed by position to SubscriptionProduct.
 */
private fun ProductResponse.toProductDomain() = SubscriptionProduct(
        fullPriceText.toOption(),
        specialOffer.toOption(),
        description.toOption(),
        skuId.toOption(),
        title.toOption()
)

/**
 * A missing subscriptions block yields None for the whole config. A null
 * sessionIdRefreshIntervalMinutes falls back to 30, the only field given a plain default instead
 * of an Option.
 */
private fun ServerConfigResponse.toSubscriptionConfigDomain() = subscriptions.toOption()
        .map {
            SubscriptionConfig(
                    it.enabled.toOption(),
                    it.melvilleApiBaseUrl.toOption(),
                    it.melvilleGoogleClientId.toOption(),
                    it.enabledComboPrintSubscriber.toOption(),
                    it.customerServiceEmail.toOption(),
                    it.sessionIdRefreshIntervalMinutes ?: 30L,
                    it.marketName.toOption(),
                    it.marketUrl.toOption(),
                    it.products.toProductDomainList()
            )
        }
