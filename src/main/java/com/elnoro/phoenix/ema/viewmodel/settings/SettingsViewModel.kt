/*
 * Drives the settings screen: each user action posts a state paired with the view handler that
 * acts on it into stateEvent, which the view observes through viewState. setupSettingsView merges
 * about links, subscription config, the user, Play Billing purchases matched to sku details and
 * the mppService subscriptions into one SettingsViewState. While doing so it stores billing
 * activity, account status and the latest configured purchase in fields that onSignInSuccess and
 * signOut read later, so their payload depends on whether setupSettingsView has already emitted.
 * All Rx work is held in one CompositeDisposable that onCleared releases.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.firstOrNone
import arrow.core.getOrElse
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.gen.rxbilling.client.RxBilling
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.AccountDetails
import com.elnoro.phoenix.ema.domain.mpp.Other
import com.elnoro.phoenix.ema.domain.mpp.RecurringPaymentInfo
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.ERROR
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.EVENT
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.Quintuple
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.handlers.FinishActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenCreateAccountActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenManageSubscriptionsHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenMessageCenterHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenQualtricsSurveyActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenSignInActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenSubscribeActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenSystemSettingsHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenUrlInBrowserHandler
import com.elnoro.phoenix.ema.view.settings.handlers.PushNotificationsStateHandler
import com.elnoro.phoenix.ema.view.settings.handlers.RestartAppViewStateHandler
import com.elnoro.phoenix.ema.view.settings.handlers.SettingsViewStateHandler
import com.elnoro.phoenix.ema.view.settings.handlers.SignOutHandler
import com.elnoro.phoenix.ema.view.settings.handlers.SuccessfulSigninHandler
import com.elnoro.phoenix.ema.auth.helper.AuthHelper
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.UserService
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function5

class SettingsViewModel(
    private val authHelper: AuthHelper,
    val userService: UserService,
    private val sectionService: SectionService,
    private val omnitureService: OmnitureService,
    val subscriptionService: SubscriptionService,
    private val rxBilling: RxBilling,
    private val mppService: MppService,
    application: Application
) : BaseViewModel(application) {

    /**
     * Actions call post on it from any thread, while the combined settings stream sets value
     * directly on the main thread.
     */
    private val stateEvent = SingleLiveEvent<Pair<SettingsState, ViewHandler<*>>>()
    private val disposables = CompositeDisposable()
    /**
     * Last known notification state, compared in refreshPushNotificationsState so that tracking
     * fires only when it changes.
     */
    private var alertsEnabled = false
    /**
     * True once the latest combined emission held at least one purchase matched to sku details;
     * stays false before the first emission.
     */
    private var isBillingActive: Boolean = false
    /**
     * None until the first combined emission, then Some of the account purchase pair built there.
     */
    private var hasLocalPurchase: Option<Pair<Boolean, SubscriptionType>> = None
    /**
     * Stays Other("") until the combined stream derives a status from the first subscription.
     */
    private var accountStatus: StatusInfo = Other("")

    /**
     * Page and channel are always "Settings"; the section defaults to "appsettings" and the
     * context data to an empty map.
     */
    private fun trackEvent(name: String, section: String = "appsettings", map: Map<String, String> = HashMap()) =
        omnitureService.trackEvent("Settings", "Settings", section = section, action = name, contextData = map)

    /**
     * Exposed as plain LiveData so the view can observe but not post.
     */
    val viewState: LiveData<Pair<SettingsState, ViewHandler<*>>> get() = stateEvent

    fun openCreateAccount() {
        trackEvent("Paywall: Sign in/Create Account")
        stateEvent.post(OpenCreateAccount to OpenCreateAccountActivityHandler)
    }

    fun openMessageCenter() {
        stateEvent.post(OpenMessageCenter to OpenMessageCenterHandler)
    }

    fun finishActivity() {
        stateEvent.post(FinishActivity to FinishActivityHandler)
    }

    fun openManageSubscriptions() {
        trackEvent("Paywall: Manage Google Play Subscription")
        stateEvent.post(OpenManageSubscriptions to OpenManageSubscriptionsHandler)
    }

    /**
     * Tracked under the "appexternallink" section whatever the url is; url and title travel in the
     * posted state.
     */
    fun openExternalLink(url: String, title: String) {
        trackEvent("External Link", "appexternallink", mapOf(
                "appnav" to "Navigation"
        ))
        stateEvent.post(OpenUrlInBrowser(url, title) to OpenUrlInBrowserHandler)
    }

    fun openSystemSettings() {
        stateEvent.post(OpenSystemSettings to OpenSystemSettingsHandler)
    }

    /**
     * The flag is saved on the io scheduler and the restart state is posted only after the save
     * completes; on failure the error is logged, with an empty message if it has none, and nothing
     * is posted.
     */
    fun setQaEnvironmentAndRestart(isQaEnvironment: Boolean) {
        disposables.add(
                AndroidCommons.saveQaEnvironmentAsync(getApplication<Application>(), isQaEnvironment)
                        .subscribeOn(AppSchedulers.io())
                        .subscribe({
                            stateEvent.post(RestartApp(isQaEnvironment) to RestartAppViewStateHandler)
                        }, {
                            LogEntriesService.logErrorToConsole("SettingsViewModel", it.message ?: "", it)
                        })
        )
    }

    fun openSignIn() {
        trackEvent("Paywall: Sign in")
        stateEvent.post(OpenSignIn to OpenSignInActivityHandler)
    }

    fun signOut() {
        trackEvent("Paywall: Sign Out")
        disposables.add(
                Single
                        .fromCallable {
                            // The state is posted from the io thread before the session and user
                            // are cleared, carrying whatever hasLocalPurchase held at that moment.
                            stateEvent.post(SignOut(hasLocalPurchase) to SignOutHandler)
                            authHelper.clearSession()
                            userService.clearUser()
                        }
                        .subscribeOn(AppSchedulers.io())
                        .subscribe({
                            // Reached only if both clears return normally; only then is the stored
                            // JWT token overwritten with an empty string. If either throws, the
                            // error branch logs it and the token is left alone.
                            LogEntriesService.logEntries(logTag(), EVENT to "Sign out success")
                            AndroidCommons.saveJwtToken(getApplication<Application>(), "")
                        }, {
                            LogEntriesService.logEntries(logTag(), EVENT to "Sign out error", ERROR to "$it")
                        })
        )
    }

    fun openSubscribe() {
        trackEvent("Paywall: Subscribe")
        stateEvent.post(OpenSubscribe to OpenSubscribeActivityHandler)
    }

    /**
     * The names and expiry come from the caller, while billing activity and account status come
     * from the latest setupSettingsView emission, or false and Other("") if none has happened yet.
     */
    fun onSignInSuccess(userName: String, subscriptionName: String, subscriptionExpiryDate: String) {
        stateEvent.post(SuccessfulSignIn(userName, subscriptionName, subscriptionExpiryDate, isBillingActive, accountStatus) to SuccessfulSigninHandler)
    }

    fun openQualtricsSurvey() {
        stateEvent.post(OpenQualtricsSurvey to OpenQualtricsSurveyActivityHandler)
    }

    fun refreshPushNotificationsState() {
        val currentState = AndroidCommons.areNotificationsEnabled(getApplication<Application>())

        // Only set values if they differentiate from current state.
        if (alertsEnabled != currentState) {
            alertsEnabled = currentState
            if (alertsEnabled) {
                trackEvent("Alerts On", "appsettings", mapOf("appnav" to "Navigation"))
            } else {
                trackEvent("Alerts Off", "appsettings", mapOf("appnav" to "Navigation"))
            }
        }

        // The state is posted on every call, even when nothing changed; only the tracking depends
        // on a change. Example: stored true, system now false, so "Alerts Off" is tracked and
        // false is posted.
        stateEvent.post(PushNotificationsState(alertsEnabled) to PushNotificationsStateHandler)
    }

    fun setupSettingsView() {
        FirebaseCrashlytics.getInstance().log("setupSettingsView")
        // Seeds the stored state without tracking, so a later refresh reports only changes made
        // after setup.
        alertsEnabled = AndroidCommons.areNotificationsEnabled(getApplication<Application>())

        val linksFlowable: Flowable<Option<Links>> = sectionService.getAboutLinks()
        val configFlowable: Flowable<Option<SubscriptionConfig>> = subscriptionService.subscriptionConfigFlowable()
        val userFlowable: Flowable<Option<User>> = userService.getUser()

        // Pairs every purchase with the sku details of the same sku; a purchase whose sku has no
        // details, such as one that is not a configured product, is left out.
        val detailsFlowable: Flowable<List<Pair<Purchase, SkuDetails>>> =
                Flowable.zip(
                        rxBilling.getPurchases("subs").toFlowable(),
                        subscriptionService.subscriptionConfigFlowable()
                                .map { it.getOrElse { SubscriptionConfig() }.products }
                                .map {
                                    // Absent products give an empty sku list and products without
                                    // an id are dropped; for products A and B where B has no id,
                                    // the query asks only for "A".
                                    it.getOrElse { emptyList() }.map { product ->
                                        product.productId
                                    }.mapNotNull { productId -> productId.orNull() }
                                }
                                .map {
                                    // The query is for subscription skus, matching the "subs"
                                    // purchase request zipped alongside it.
                                    SkuDetailsParams.newBuilder()
                                            .setSkusList(it)
                                            .setType("subs")
                                            .build()
                                }
                                .flatMap { rxBilling.getSkuDetails(it).toFlowable() },
                        BiFunction<List<Purchase>, List<SkuDetails>, List<Pair<Purchase, SkuDetails>>> { purchases, skuDetails ->
                            purchases.mapNotNull { purchase -> skuDetails.firstOrNull { it.sku in purchase.skus }?.let { purchase to it } }
                        })
                        .onErrorReturnItem(emptyList())

        // Each user emission starts a new subscriptions lookup; a signed-out user is looked up
        // with empty id and name. Any error becomes one empty Subscriptions, so the combined
        // stream still receives a value.
        val isPremiumFlowable = userService.getUser()
                .flatMap {
                    val subscriptionName = when (it) {
                        is None -> ""
                        is Some -> it.t.subscriptionName
                    }
                    val subscriptionsId = when (it) {
                        is None -> ""
                        is Some -> it.t.subscriptionsId
                    }
                    mppService.subscriptionsFor(subscriptionsId, subscriptionName)
                }
                .onErrorReturn { Subscriptions() }

        // Emits only after all five sources have emitted at least once, then again whenever any of
        // them emits. The purchases side comes from a Single zipped with config, so it yields at
        // most one list and stays fixed after that.
        val disposable = Flowable.combineLatest(linksFlowable, configFlowable, userFlowable, detailsFlowable, isPremiumFlowable,
                Function5<Option<Links>, Option<SubscriptionConfig>, Option<User>, List<Pair<Purchase, SkuDetails>>, Subscriptions, Quintuple<Option<Links>, Option<SubscriptionConfig>, Option<User>, List<Pair<Purchase, SkuDetails>>, Subscriptions>>
                { links: Option<Links>, subscriptionConfig: Option<SubscriptionConfig>, user: Option<User>, subscriptions: List<Pair<Purchase, SkuDetails>>, status: Subscriptions ->
                    Quintuple(links, subscriptionConfig, user, subscriptions, status)
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.main())
                .subscribe({ (first: Option<Links>, second: Option<SubscriptionConfig>, third: Option<User>, fourth: List<Pair<Purchase, SkuDetails>>, fifth: Subscriptions) ->
                    isBillingActive = fourth.isNotEmpty()

                    // Walks first subscription, its account info, its recurring payment info, then
                    // its status. If the subscriptions list is absent the result is Other(""); if
                    // it is empty, or a deeper part is absent, default objects stand in and the
                    // status comes from a default RecurringPaymentInfo.
                    accountStatus = fifth.subscriptions.map { it.firstOrNone() }.map { it.getOrElse { Subscription() } }.map { it.accountSubscriptionInfo.getOrElse { AccountDetails() } }.map { it.recurringPaymentInfo.getOrElse { RecurringPaymentInfo() } }.map { it.statusInfo }.getOrElse { Other("") }
                    Log.v(logTag(), "Account status is: $accountStatus")

                    // A local purchase counts only when no user is stored: the newest purchase by
                    // purchaseTime whose skus include a configured product id. Example: configured
                    // purchases at times 100 and 200 give the one at 200; absent config filters
                    // everything out.
                    val hasValidLocal = if (third.isEmpty()) {
                        fourth.filter { (purchase) ->
                            second.fold({ false }, { config ->
                                config.products.getOrElse { emptyList() }.any { product -> product.productId.getOrElse { "" } in purchase.skus }
                            })
                        }.maxByOrNull { (purchase) -> purchase.purchaseTime }
                    } else {
                        null
                    }
                    // Passes the chosen token, or null when nothing was chosen; each emission adds
                    // another of these to disposables.
                    disposables.add(subscriptionService.getSubscriptionInfo(hasValidLocal?.first?.purchaseToken))
                    val hasLocal = Pair(hasValidLocal != null, SubscriptionType.fromValue(hasValidLocal?.second?.subscriptionPeriod))
                    // Same filter and ordering as the local case but without the signed-out check,
                    // so when signed out both pairs name the same purchase.
                    val hasValidAccount = fourth.filter { (purchase) ->
                        second.fold({ false }, { config ->
                            config.products.getOrElse { emptyList() }.any { product -> product.productId.getOrElse { "" } in purchase.skus }
                        })
                    }.maxByOrNull { (purchase) -> purchase.purchaseTime }

                    // When signed out with a configured purchase, this requests info for the same
                    // token as the local request above.
                    disposables.add(subscriptionService.getSubscriptionInfo(hasValidAccount?.first?.purchaseToken))
                    val hasAccount = Pair(hasValidAccount != null, SubscriptionType.fromValue(hasValidAccount?.second?.subscriptionPeriod))
                    // signOut reads this value; before the first combined emission it is None,
                    // which signs out to the plain signed-out state.
                    hasLocalPurchase = Some(hasAccount)
                    // Signed-in status is read from userService at emission time, separately from
                    // the user value in the combined tuple.
                    val viewState = SettingsViewState(
                            alertsEnabled,
                            first,
                            second,
                            third,
                            userService.isSignedIn(),
                            hasLocal,
                            hasAccount,
                            AndroidCommons.isQaEnvironment(getApplication<Application>()),
                            isBillingActive,
                            accountStatus)
                    // Set directly rather than posted, which is possible because observeOn
                    // delivers this block on the main thread.
                    stateEvent.value = viewState to SettingsViewStateHandler
                }, {
                    // Only errors from links, config or user reach here, since the other two
                    // sources replace their errors; the combined stream then ends and no further
                    // view state is produced.
                    LogEntriesService.logEntries(logTag(), EVENT to "Failure to retrieve about links, subscription status or product details", ERROR to "$it")
                })
        disposables.add(disposable)
    }

    override fun onCleared() {
        // Cancels the settings stream, any pending QA save or sign-out and the subscription info
        // requests; RxJava disposes anything added to the composite after this right away.
        disposables.dispose()
        super.onCleared()
    }

    fun triggerTestCrash() {
        // The log line is recorded before the exception so it is attached to the test crash that
        // Crashlytics reports.
        FirebaseCrashlytics.getInstance().log("onCrashButtonClick")
        throw RuntimeException("Test Crash")
    }
}
