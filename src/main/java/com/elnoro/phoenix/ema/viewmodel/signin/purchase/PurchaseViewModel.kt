/*
 * Drives a subscription paywall screen. It loads about links, subscription config and the matching
 * Play billing SKU details into one view state, then launches the billing flow. It verifies and
 * acknowledges completed purchases, then syncs them with the backend to refresh the signed-in
 * user's digital access. Each screen change is published as a new PurchaseViewState paired with
 * PurchaseViewHandler on stateData, usually by copying currentState(), so later updates keep
 * fields set by earlier ones. setupPurchaseView subscribes to billing updates and fills the first
 * state; all Rx subscriptions share one CompositeDisposable released in onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.purchase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.some
import arrow.core.toOption
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.gen.rxbilling.client.PurchasesUpdate
import com.gen.rxbilling.client.RxBilling
import com.gen.rxbilling.exception.BillingException
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.ERROR
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.EVENT
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.OBJECT
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.finishActivity
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowserHolder
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.purchase.handlers.PurchaseViewHandler
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3

class PurchaseViewModel(
    private val subscriptionService: SubscriptionService,
    private val sectionService: SectionService,
    private val omnitureService: OmnitureService,
    private val userService: UserService,
    private val mppService: MppService,
    private val rxBilling: RxBilling,
    private val securityHelper: SecurityHelper,
    application: Application
) : BaseViewModel(application) {

    /**
     * Single source of truth for the screen: viewState and getPurchaseViewData both read from it.
     * It must be declared before viewState because property initializers run in declaration order.
     */
    private val stateData = MutableLiveData<Pair<PurchaseViewState, ViewHandler<*>>>()
    private val actionData = MutableLiveData<Pair<Any, ViewHandler<*>>>()
    private val disposables = CompositeDisposable()
    /**
     * Stays None until setNewsPayload is called, and is passed unchanged to the purchase-success
     * tracking call in trackPurchaseEvent.
     */
    private var newsPayload: Option<NewsAnalyticsPayload> = None
    /**
     * Set by setRequestCode and stored with each verified purchase through saveDirectConversion;
     * -1 is what gets saved if it was never set.
     */
    private var requestCode = -1
    /**
     * Strips the handler from each stateData pair, so observers of getViewState see only the
     * state.
     */
    private val viewState: LiveData<PurchaseViewState> = Transformations.map(getPurchaseViewData()) { it.first }

    fun getActionData(): LiveData<Pair<Any, ViewHandler<*>>> = actionData

    fun getViewState(): LiveData<PurchaseViewState> = viewState

    fun getPurchaseViewData(): LiveData<Pair<PurchaseViewState, ViewHandler<*>>> = stateData

    /**
     * REQUEST_CODE_SUBSCRIBE is the code carried by the retry dialog from failedSyncState, so it
     * reruns the purchase sync. REQUEST_CODE_ADD_ACCOUNT is the code of the sign-in dialog, so it
     * opens the system add-account screen. Any other code is ignored.
     */
    fun onActivityResult(context: Context, requestCode: Int) {
        if (requestCode == Companion.REQUEST_CODE_SUBSCRIBE) { syncPurchases() }
        else if (requestCode == Companion.REQUEST_CODE_ADD_ACCOUNT) { startAddAccount(context) }
    }

    /**
     * Coming back from the add-account settings screen closes the current activity; other codes
     * leave it open.
     */
    fun onSettingsResult(context: Context, requestCode: Int) {
        if (requestCode == Companion.REQUEST_CODE_ADD_ACCOUNT) { context.finishActivity() }
    }

    /**
     * Only the subscribe code closes the activity after sign-in.
     */
    fun onSignInResult(context: Context, requestCode: Int) {
        if (requestCode == Companion.REQUEST_CODE_SUBSCRIBE) { context.finishActivity() }
    }

    // region Setup

    fun setRequestCode(requestCode: Int) {
        // The parameter shadows the field, hence the explicit this.
        this.requestCode = requestCode
    }

    fun setNewsPayload(newsData: NewsAnalyticsPayload) {
        this.newsPayload = newsData.toOption()
    }

    fun setupPurchaseView() {
        // Listens to every purchase update from the billing client for the life of the model. An
        // error here is only logged, and it ends this subscription, so later purchase results are
        // no longer received.
        disposables.add(rxBilling.observeUpdates()
            .subscribe(
            {
                handlePurchaseResponse(it)
            },
            {
                LogEntriesService.logEntries(
                    logTag(),
                    EVENT to "Billing library init error",
                    ERROR to "$it"
                )
            }))

        // Each getOrElse throws on None, turning a missing value into a stream error. The final
        // zip then fails into its error handler instead of emitting a state.
        val aboutLinksFlowable = sectionService.getAboutLinks().map { it.getOrElse { throw IllegalStateException("Links must not be empty") } }
        val subscriptionConfig = subscriptionService.getSubscriptionConfig()
        val subscriptionFlowable = subscriptionConfig
                .map { it.getOrElse { throw IllegalStateException("Subscription config must not be empty") } }
        val productsFlowable =
            subscriptionFlowable.map { it.products.getOrElse { throw IllegalStateException("Products must not be empty") } }
        // Builds the SKU list from the config's products, dropping products whose sku is None, and
        // asks the billing client for subscription details of those SKUs. Example: products with
        // skus Some(a), None, Some(b) query [a, b].
        val skuDetailsFlowable = subscriptionConfig.map { it.getOrElse { throw IllegalStateException("Subscription config must not be empty") }.products
        }.map { it.getOrElse { throw IllegalStateException("Products must not be empty") }.map { product -> product.sku }.mapNotNull { it.orNull() } }
        .flatMap { skuList ->
            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
            rxBilling.getSkuDetails(params.build()).toFlowable()
        }
        // Pairs each product with its details by sku, keeping the product order. Products a, b
        // with details [b, a] give [(a, details a), (b, details b)]. first throws
        // NoSuchElementException when a product has no matching details, which fails the zip.
        val productSkuPairsFlowable = Flowable.zip(
                productsFlowable,
                skuDetailsFlowable,
                BiFunction<List<SubscriptionProduct>, List<SkuDetails>, List<Pair<SubscriptionProduct, SkuDetails>>> { products, skuDetails ->
                    products.map { product -> Pair(product, skuDetails.first { it.sku == product.sku.getOrElse { "" } }) }
                })

        // zip emits only once each of the three sources has produced an item, and any source error
        // fails the whole chain. Work runs on the api scheduler and the state is set on the ui
        // thread. Market name and URL fall back to empty strings when absent.
        disposables.add(
            Flowable.zip(
                aboutLinksFlowable,
                subscriptionFlowable,
                productSkuPairsFlowable,
                Function3<Links, SubscriptionConfig, List<Pair<SubscriptionProduct, SkuDetails>>, Triple<Links, SubscriptionConfig, List<Pair<SubscriptionProduct, SkuDetails>>>> { links, config, productSkuPairs ->
                    Triple(links, config, productSkuPairs)
                })
                .subscribeOn(AppSchedulers.api()).observeOn(AppSchedulers.ui())
                .subscribe(
                    { triple ->
                        stateData.value = PurchaseViewState(
                            triple.second.marketName.getOrElse { "" },
                            triple.second.marketUrl.getOrElse { "" },
                            triple.first.termsOfService,
                            triple.first.privacyPolicy,
                            triple.third
                        ) to PurchaseViewHandler
                    },
                    {
                        // A billing-unavailable error also shows the sign-in dialog; every failure
                        // is logged whatever its type.
                        if (it is BillingException.BillingUnavailableException) showSignInDialog()

                        LogEntriesService.logEntries(
                            logTag(),
                            EVENT to "Failure to retrieve about links, subscription status or product details",
                            ERROR to "$it"
                        )
                    }
                )
        )
    }

    /**
     * Code 0 processes the purchases. Any other code is logged with its own message and sent to
     * analytics, and no state change is made. Only code 1 is tracked as a subscribe cancel; all
     * other non-zero codes are tracked as a purchase failure.
     */
    private fun handlePurchaseResponse(result: PurchasesUpdate) {
        when (result.code) {
            0 -> processSuccessfulPurchases(result)
            else -> {
                when (result.code) {
                    1 -> {
                        LogEntriesService.logEntries(
                            logTag(),
                            EVENT to "Purchases update: User cancelled purchase"
                        )
                        trackPurchaseEvent("Paywall: Google Play Subscribe Cancel")
                    }
                    2 -> {
                        LogEntriesService.logEntries(
                            logTag(),
                            EVENT to "Purchases update: Item unavailable",
                            ERROR to "code ${result.code}"
                        )
                        trackPurchaseEvent("Paywall: Google Play Purchase Failure")
                    }
                    7 -> {
                        LogEntriesService.logEntries(
                            logTag(),
                            EVENT to "Purchases update: Already owned items",
                            ERROR to "code ${result.code}"
                        )
                        trackPurchaseEvent("Paywall: Google Play Purchase Failure")
                    }
                    5 -> {
                        LogEntriesService.logEntries(
                            logTag(),
                            EVENT to "Your app's configuration is incorrect. Review in the Google Play Console. Possible causes of this error include: APK is not signed with release key; SKU productId mismatch.",
                            ERROR to "code ${result.code}"
                        )
                        trackPurchaseEvent("Paywall: Google Play Purchase Failure")
                    }
                    else -> {
                        LogEntriesService.logEntries(
                            logTag(),
                            EVENT to "Purchases update: Other error BillingClient.BillingResponse error",
                            ERROR to "code ${result.code}"
                        )
                        trackPurchaseEvent("Paywall: Google Play Purchase Failure")
                    }
                }
            }
        }
    }

    private fun processSuccessfulPurchases(result: PurchasesUpdate) {
        // Each purchase in the update is handled on its own, so several verified purchases trigger
        // several acknowledge calls and several syncs.
        result.purchases.forEach {
            val solaRsaKey =
                "xxxxxxxxxxxxxxxxx"
            // verifyPurchase returns an Option; None is treated the same as a failed check.
            val verifyPurchase = securityHelper.verifyPurchase(solaRsaKey, it.originalJson, it.signature)
                    .getOrElse { false }

            if (verifyPurchase) {
                LogEntriesService.logEntries(
                    logTag(),
                    EVENT to "Purchase verification successful",
                    OBJECT to "${"sku: " + it.skus}, ${"time: " + it.purchaseTime}"
                )
                // Records the conversion with the request code given through setRequestCode,
                // before tracking and syncing.
                AndroidCommons.saveDirectConversion(getApplication<Application>(), requestCode)
                trackPurchaseEvent("Paywall: Google Play Purchase Success")
                // The acknowledge call's disposable joins the shared set, so clearing the model
                // also cancels it.
                disposables.add(subscriptionService.acknowledgePurchase(it.purchaseToken))
                syncUserSubscription()
            } else {
                trackPurchaseEvent("Paywall: Google Play Purchase Failure")
                LogEntriesService.logEntries(
                    logTag(),
                    EVENT to "Purchase verification error",
                    ERROR to "Could not verify the purchase"
                )
            }
        }
    }

    private fun syncUserSubscription() {
        // Shows the loader before any network work starts, so the view reflects the sync at once.
        stateData.value = currentState().copy(showLoader = true.some()) to PurchaseViewHandler
        val syncObservable = userService.getCurrentUser()
                .flatMap {
                    // Without a signed-in user the purchase can't be tied to an account, so the
                    // state only sets justPurchased. With a user, the backend sync runs and its
                    // result becomes the next state.
                    when (it) {
                        is None -> Flowable.just<Pair<PurchaseViewState, ViewHandler<*>>>(currentState().copy(justPurchased = true.some()) to PurchaseViewHandler)
                        is Some -> refreshDigitalAccess(it.t)
                    }
                }
                .subscribeOn(AppSchedulers.api()).observeOn(AppSchedulers.ui())
                .subscribe(
                        { stateData.value = it },
                        {
                            stateData.value = failedSyncState()
                            LogEntriesService.logEntries(
                                logTag(),
                                EVENT to "Purchase sync error",
                                ERROR to "$it"
                            )
                        }
                )
        if (syncObservable != null) disposables.add(syncObservable)
    }

    private fun syncPurchases() {
        // Clears any earlier retry dialog so it does not stay up while the sync runs again, and the
        // signed-out purchase flag so the create-account screen is not opened again.
        stateData.value = currentState().copy(errorMessage = null, justPurchased = None, showLoader = true.some()) to PurchaseViewHandler
        val syncObservable = userService.getCurrentUser()
            .flatMap {
                // Unlike syncUserSubscription, a missing user here is logged as an error and only
                // the loader is hidden.
                when (it) {
                    is None -> {
                        LogEntriesService.logEntries(
                            logTag(),
                            EVENT to "Purchase sync error",
                            ERROR to "User shouldn't be empty!"
                        )
                        Flowable.just<Pair<PurchaseViewState, ViewHandler<*>>>(currentState().copy(showLoader = false.some()) to PurchaseViewHandler)  }
                    is Some -> refreshDigitalAccess(it.t)
                }
            }
            .subscribeOn(AppSchedulers.api()).observeOn(AppSchedulers.ui())
            .subscribe(
                { stateData.value = it },
                { stateData.value = failedSyncState() }
            )
        disposables.add(syncObservable)
    }

    /**
     * Chains the latest in-app purchase into a backend sync, then fetches the user's digital
     * access. On success it stores the updated user and returns a state that dismisses the prompt
     * and marks the purchase synced. Both onErrorReturn steps turn failures into failedSyncState,
     * so the returned stream emits a retry state rather than an error.
     */
    private fun refreshDigitalAccess(user: User): Flowable<Pair<PurchaseViewState, ViewHandler<*>>> {
        return mppService.getLatestInAppPurchase()
            .flatMap { mppService.syncPurchase(user, it).subscribeOn(AppSchedulers.api()) }
            .flatMap {
                // The inner onErrorReturn covers only the digital-access fetch; failures earlier
                // in the chain reach the outer one.
                mppService.getDigitalAccess(user.userId, user.accountReference)
                    .map<Pair<PurchaseViewState, ViewHandler<*>>> { digitalAccess ->
                        val updatedUser = user.copy(digitalAccess = digitalAccess)
                        // The user is saved before the success state is returned, so the stored
                        // user already holds the new access when observers react.
                        userService.saveUser(updatedUser)
                        LogEntriesService.logEntries(
                            logTag(),
                            EVENT to "Purchase sync successful",
                            OBJECT to "DigitalAccessName: ${updatedUser.digitalAccessName}, DigitalAccessExpiration: ${updatedUser.digitalAccessExpiration}, accountReference: ${updatedUser.accountReference}, "
                        )
                        // currentState() is read when the access arrives, so fields set earlier,
                        // such as justPurchased or errorMessage, carry over into this state.
                        currentState().copy(dismissSubscriptionPrompt = true.some(), purchaseSynced = true.some()) to PurchaseViewHandler
                    }
                    .onErrorReturn {
                        LogEntriesService.logHttpError(
                            logTag(),
                            it,
                            EVENT to "Purchase sync error",
                            ERROR to "$it"
                        )
                        failedSyncState()
                    }
                    .subscribeOn(AppSchedulers.api())
            }
            .onErrorReturn {
                LogEntriesService.logHttpError(
                    logTag(),
                    it,
                    EVENT to "Purchase sync error",
                    ERROR to "$it"
                )
                failedSyncState()
            }
            .subscribeOn(AppSchedulers.api())
    }

    /**
     * Falls back to a default PurchaseViewState before the first emission, so copies made early
     * start from defaults.
     */
    private fun currentState() = stateData.value?.first ?: PurchaseViewState()

    /**
     * cancelable is false, so the dialog must be answered, and showLoader false hides the loader
     * under it.
     */
    private fun failedSyncState(): Pair<PurchaseViewState, ViewHandler<*>> {
        // Alert with a retry button that runs the purchase sync again
        // Will only come from calls made from syncUserSubscription and syncPurchases
        return currentState().copy(
            errorMessage = AlertDialogContent(
                getString(R.string.failed_sync),
                getString(R.string.failed_sync_message),
                getString(R.string.retry),
                cancelable = false,
                requestCode = REQUEST_CODE_SUBSCRIBE
            ),
            showLoader = false.some()
        ) to PurchaseViewHandler
    }

    /**
     * Tracks a purchase failure and shows a non-cancelable dialog. Its request code leads
     * onActivityResult to startAddAccount. Inside run, value refers to stateData.value.
     */
    private fun showSignInDialog() = stateData.run {
        trackPurchaseEvent("Paywall: Google Play Purchase Failure")

        value = currentState().copy(
            errorMessage = AlertDialogContent(
                getString(R.string.purchase_sign_in_dialog_title),
                getString(R.string.purchase_sign_in_dialog_message),
                getString(R.string.purchase_sign_in_dialog_positive_btn_label),
                cancelable = false,
                requestCode = REQUEST_CODE_ADD_ACCOUNT
            )
        ) to PurchaseViewHandler
    }

    // endregion

    fun onPurchaseClick(activity: Activity, product: Pair<SubscriptionProduct, SkuDetails>) {
        // Picks the analytics label by substring of the sku, with "monthly" checked first. A sku
        // containing "monthly" gives the monthly label and one containing "annual" the annual
        // label; anything else is tracked with an empty label.
        val productType =
            product.first.sku.getOrElse { "" }
        trackPurchaseEvent(
            when {
                productType.contains("monthly") -> "Paywall: Google Play Monthly "
                productType.contains("annual") -> "Paywall: Google Play Annual"
                else -> ""
            }
        )
        // Only the SkuDetails half of the pair is needed to start the billing flow.
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(product.second)
            .build()
        // Success here only means the flow launched; the purchase result itself arrives through
        // observeUpdates in setupPurchaseView.
        disposables.add(rxBilling.launchFlow(activity, params).subscribe(
            {
                LogEntriesService.logEntries(
                    logTag(),
                    EVENT to "Purchase product flow started successfully"
                )
            },
            {
                LogEntriesService.logEntries(
                    logTag(),
                    EVENT to "Purchase product flow didn't start",
                    ERROR to "$it"
                )
            })
        )
    }

    fun clearLoading() {
        // Sets only the prompt-dismiss flag; all other fields, showLoader included, keep their
        // current values.
        stateData.value = currentState().copy(dismissSubscriptionPrompt = true.some()) to PurchaseViewHandler
    }

    fun openExternalLink(context: Context, url: String) {
        // Tracks the link event before the browser opens.
        trackPurchaseEvent("External Link")
        InAppBrowserHolder.openUrl(url, context)
    }

    fun dismissSubscribePrompt() {
        // Sends the same analytics event as trackSubscribeCancel and also dismisses the prompt.
        trackPurchaseEvent("Paywall: Google Play Subscribe Cancel")
        stateData.value = currentState().copy(dismissSubscriptionPrompt = true.some()) to PurchaseViewHandler
    }

    fun trackSubscribeCancel() {
        trackPurchaseEvent("Paywall: Google Play Subscribe Cancel")
    }

    /**
     * Only the exact success string goes to trackPurchaseSuccess with newsPayload. Every other
     * path is sent as the link name of a generic paywall event.
     */
    private fun trackPurchaseEvent(eventPath: String) {
        when (eventPath) {
            "Paywall: Google Play Purchase Success" -> omnitureService.trackPurchaseSuccess(getApplication<Application>(), newsPayload)
            else -> omnitureService.trackEvent(
                    pageContext = "Paywall",
                    pageName = "Paywall: Google Play Payment Options",
                    eventName = "apppaywallsubscribe",
                    linkName = eventPath)
        }
    }

    // region Disposables

    private fun startAddAccount(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context; the extra limits
        // the screen to Google accounts.
        val addIntent = Intent(Settings.ACTION_ADD_ACCOUNT)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addIntent.putExtra(
            Settings.EXTRA_ACCOUNT_TYPES,
            arrayOf("com.google")
        )
        context.startActivity(addIntent)
    }

    override fun onCleared() {
        // Disposing first cancels the billing, config and sync subscriptions, so none of them sets
        // stateData after the model is cleared.
        disposables.dispose()
        super.onCleared()
    }

    // endregion

    companion object {
        // region Private Fields

        private const val REQUEST_CODE_ADD_ACCOUNT = 1
        /**
         * REQUEST_CODE_SUBSCRIBE is put into the retry dialog and REQUEST_CODE_ADD_ACCOUNT into
         * the sign-in dialog; the result methods above match on these values.
         */
        private const val REQUEST_CODE_SUBSCRIBE = 2

        // endregion
    }
}
