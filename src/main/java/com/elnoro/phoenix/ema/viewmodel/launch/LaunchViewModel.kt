/*
 * Decides where the app goes at launch and publishes that choice as a pair of a LaunchEvent and
 * the handler that carries it out. A load zips four sources: sections, subscription config, stored
 * "subs" purchases and MPP status. The load runs on the io scheduler and is observed on the main
 * thread. A success stores the sections in PhoenixApplication and picks normal onboarding,
 * account-hold onboarding or home. A failure is routed by the error type and by whether sections
 * are already stored. trackNotificationOpening has to run before a load completes, because the
 * isPush flag it sets is only read inside the result callbacks.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

import android.app.Application
import androidx.lifecycle.LiveData
import arrow.core.Option
import arrow.core.getOrElse
import com.android.billingclient.api.Purchase
import com.gen.rxbilling.client.RxBilling
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.AnalyticsTracker
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.Quadruple
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.util.common.marketType
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.launch.handlers.FinishAppHandler
import com.elnoro.phoenix.ema.view.launch.handlers.ServerConfigErrorDialogHandler
import com.elnoro.phoenix.ema.view.launch.handlers.StartHomeHandler
import com.elnoro.phoenix.ema.view.launch.handlers.StartOnboardingHandler
import com.elnoro.phoenix.ema.view.launch.handlers.TimeoutHandler
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function4
import java.util.concurrent.TimeUnit

/**
 * How each dependency is used: the first supplies the disposable from checkActiveSubscription,
 * rxBilling lists purchases, and the rest feed the zip or travel inside StartHome.
 */
class LaunchViewModel(
        private val activeSubscriptionService: AnalyticsTracker,
        private val mppService: MppService,
        private val omnitureService: OmnitureService,
        private val sectionService: SectionService,
        private val subscriptionService: SubscriptionService,
        private val rxBilling: RxBilling,
        application: Application
) : BaseViewModel(application) {

    /**
     * Holds every subscription started here, including the load zips, the timer and the subscriber
     * check, so that onCleared can cancel them together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Becomes non-null on the first schedule and is never reset, so any later scheduleTimeout call
     * does nothing, even after the timer has fired.
     */
    private var timeoutDisposable : Disposable? = null
    // Whether this launch came from a push (trackNotificationOpening had its ids).
    private var isPush = false
    /**
     * Events are published with value from main-thread code and with postValue in
     * routeUninitializedApp.
     */
    private val navigationEvents = SingleLiveEvent<Pair<LaunchEvent, ViewHandler<*>>>()

    // Emits a single timeout event after ten seconds; scheduled at most once.
    private fun scheduleTimeout() {
        // Guards against arming more than one timer.
        if (timeoutDisposable == null) {
            // The timer counts on the computation scheduler but delivers on the main thread,
            // because LiveData.value may only be set from the main thread.
            timeoutDisposable = Flowable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(AppSchedulers.computation())
                .observeOn(AppSchedulers.mainThread())
                .subscribe {
                    navigationEvents.value = Pair(Timeout, TimeoutHandler)
                }
                .apply { disposables.add(this) }
        }
    }

    /**
     * Passed as onUpdate to handleMarketType. It saves the current version code and stores false
     * for the onboarding-screen flag.
     */
    private fun updateSharedPreferences() {
        AndroidCommons.saveAppVersionCode(getApplication<Application>())
        AndroidCommons.saveOnboardingScreen(getApplication<Application>(), false)
    }

    /**
     * Equivalent to isNotEmpty, so in the success path the later isEmpty branch catches exactly
     * the lists that fail this check.
     */
    private fun List<Section>.hasSections() = isNotEmpty()

    /**
     * shouldBypassCache is only forwarded to handleMarketType, and getSections is always called
     * with false. retryLoadSections relies on the default value of false.
     */
    private fun loadSectionsFromNetwork(shouldBypassCache: Boolean = false) {
        FirebaseCrashlytics.getInstance().log("loadSections from chache false")
        val sections = sectionService.getSections(false)
        // A None config becomes a default SubscriptionConfig, so a missing config does not fail
        // the zip. Its active field then drives the kill switch.
        val subscriptionConfig =
            subscriptionService.getSubscriptionConfig()
                    .map { it.getOrElse { SubscriptionConfig() } }
        // The Single of stored subscription purchases is turned into a Flowable so that it can
        // join the zip.
        val billingPurchaseList = rxBilling.getPurchases("subs").toFlowable()
        val mppStatus = mppService.getMppStatus()

        // zip combines the nth item of every source, so each success needs one item from all four
        // sources. An error from any source goes to the error lambda instead.
        disposables.add(
                Flowable
                        .zip(
                                sections,
                                subscriptionConfig,
                                billingPurchaseList,
                                mppStatus,
                                QuadrupleCombiner
                        )
                        .subscribeOn(AppSchedulers.io())
                        .observeOn(AppSchedulers.mainThread())
                        .subscribe({ (sections, subscriptionConfig, subscriptions, subscriptionStatus) ->
                            FirebaseCrashlytics.getInstance().log("loadSections complete")
                            // A None result is treated as an empty list.
                            val loadedSections = sections.getOrElse { emptyList() }
                            // Replaces the whole map on each success, even with an empty map. Keys
                            // are section names, and when two sections share a name the later one
                            // wins.
                            PhoenixApplication.sections = loadedSections.map { it.name as String to it }.toMap()
                            if (loadedSections.hasSections()) {
                                FirebaseCrashlytics.getInstance().log("section list is valid")
                                // The first loaded section becomes the current section name.
                                PhoenixApplication.sectionName = loadedSections.first().name.toString()

                                // Account-hold blocking combines whether any purchase exists with
                                // the on-hold check on the MPP subscriptions.
                                val isHolding =
                                        AndroidCommons.isMppStatusBlocking(
                                                purchases = subscriptions.isNotEmpty(),
                                                subscriptionStatus = subscriptionService.isAccountOnHold(
                                                    subscriptionStatus.subscriptions
                                                )
                                        )

                                // A config without an active value counts as the kill switch being
                                // off.
                                val isMarketKillSwitchOn =
                                        subscriptionConfig
                                                .active
                                                .getOrElse { false }
                                // May call updateSharedPreferences through onUpdate while it
                                // decides whether onboarding is needed.
                                val shouldShowOnBoarding =
                                        AndroidCommons.handleMarketType(
                                                context = getApplication<Application>(),
                                                marketType = getApplication<Application>().marketType(),
                                                isMarketKillSwitchOn = isMarketKillSwitchOn,
                                                shouldBypassCache = shouldBypassCache,
                                                isPush = isPush,
                                                onUpdate = ::updateSharedPreferences
                                        )

                                // The order of checks matters: normal onboarding wins over account
                                // hold, which wins over home. For example, an on-hold user who
                                // must see onboarding gets StartOnboarding with the hold flag set
                                // to false.
                                if (shouldShowOnBoarding) {
                                    FirebaseCrashlytics.getInstance()
                                            .log("shouldShowOnBoarding true without error")
                                    navigationEvents.value =
                                            Pair(
                                                    StartOnboarding(
                                                            hasError = false,
                                                            shouldShowAccountHoldOnboarding = false
                                                    ),
                                                    StartOnboardingHandler
                                            )
                                } else if (isHolding) {
                                    navigationEvents.value =
                                            Pair(
                                                    StartOnboarding(
                                                            hasError = false,
                                                            shouldShowAccountHoldOnboarding = true
                                                    ),
                                                    StartOnboardingHandler
                                            )
                                } else {
                                    FirebaseCrashlytics.getInstance().log("shouldShowOnBoarding false start home")
                                    navigationEvents.value =
                                            Pair(StartHome(omnitureService), StartHomeHandler)
                                }
                            } else if (loadedSections.isEmpty()) {
                                // Reached for every empty list, including None mapped to
                                // emptyList. This branch only logs: it sends no navigation event
                                // and arms no timeout.
                                LogEntriesService.logError(
                                        tag = logTag(),
                                        details = "Failure to Retrieve Sections.",
                                        title = "Empty Sections"
                                )
                            }
                        }, {
                            // Logs first, then routes on the error type and on the stored section
                            // state.
                            LogEntriesService.logError(
                                    tag = logTag(),
                                    details = "Failure to Retrieve Section Data.",
                                    title = "Error launching the app",
                                    throwable = it
                            )

                            FirebaseCrashlytics.getInstance().log("NoNetworkConnectionException ${it is ApiException.NoNetworkConnectionException}")
                            FirebaseCrashlytics.getInstance().log("isAppNotInitialized ${AndroidCommons.hasNoSections()}")
                            FirebaseCrashlytics.getInstance().log("isAppInitialized ${AndroidCommons.hasSections()}")
                            // Branches are tested from top to bottom and at most one runs. If
                            // neither hasNoSections nor hasSections holds, no event is sent.
                            when {
                                (it is ApiException.NoNetworkConnectionException && AndroidCommons.hasNoSections()) -> {
                                    navigationEvents.value =
                                            Pair(ServerConfigError(showDialog = true),
                                                    ServerConfigErrorDialogHandler)
                                }
                                // Any other error with nothing stored falls back to the market
                                // check, without a config.
                                AndroidCommons.hasNoSections() -> {
                                    routeUninitializedApp(shouldBypassCache)
                                }
                                // With sections stored from an earlier load, the app still goes
                                // home despite the failure.
                                AndroidCommons.hasSections() -> {
                                    navigationEvents.value =
                                            Pair(StartHome(omnitureService), StartHomeHandler)
                                }
                            }

                            // The exception is recorded after routing, so navigation does not
                            // depend on the report.
                            FirebaseCrashlytics.getInstance().recordException(it)
                        })
        )
    }

    /**
     * Runs only from the load error callback, when no sections are stored. It publishes with
     * postValue, which delivers on a later pass of the main loop.
     */
    private fun routeUninitializedApp(shouldBypassCache: Boolean) {
        val shouldShowOnboarding =
                AndroidCommons.handleMarketType(
                        context = getApplication<Application>(),
                        marketType = getApplication<Application>().marketType(),
                        isMarketKillSwitchOn = false,
                        shouldBypassCache = shouldBypassCache,
                        isPush = isPush,
                        onUpdate = ::updateSharedPreferences
                )
        // A needed onboarding is shown with hasError set to true, so the screen knows the load
        // failed.
        if (shouldShowOnboarding) {
            navigationEvents.postValue(
                    Pair(
                            StartOnboarding(
                                    hasError = true,
                                    shouldShowAccountHoldOnboarding = false
                            ),
                            StartOnboardingHandler
                    )
            )
        } else {
            navigationEvents.postValue(
                    Pair(
                            ServerConfigError(
                                    showDialog = true
                            ),
                            ServerConfigErrorDialogHandler
                    )
            )
            // Only this path arms the ten-second timer, which later emits Timeout unless the
            // ViewModel is cleared first.
            scheduleTimeout()
        }
    }

    /**
     * Same as loadSections: it forwards the flag unchanged.
     */
    fun refreshSections(shouldBypassCache: Boolean) {
        loadSections(shouldBypassCache)
    }

    /**
     * Sets isPush from whether push ids are present, and reports the opening to NeolaneUtils only
     * when they are. Calling it again overwrites isPush.
     */
    fun trackNotificationOpening(pushIdentifiers: Option<Pair<String,String>>) {
        isPush = pushIdentifiers.isDefined()
        // map is used only for its side effect on Some, and its result is discarded.
        pushIdentifiers.map { NeolaneUtils.trackOpening(it) }
    }

    /**
     * Exposed as read-only LiveData, so observers cannot publish events.
     */
    fun navigationEvents(): LiveData<Pair<LaunchEvent, ViewHandler<*>>> = navigationEvents

    /**
     * Always reloads without bypassing the cache.
     */
    fun retryLoadSections() {
        loadSectionsFromNetwork()
    }

    fun loadSections(shouldBypassCache: Boolean) {
        loadSectionsFromNetwork(shouldBypassCache)
    }

    /**
     * Asks the view layer, through FinishAppHandler, to close the app.
     */
    fun finishApp() {
        navigationEvents.value = Pair(FinishApp, FinishAppHandler)
    }

    /**
     * Disposing cancels pending zips, the timer and the subscriber check. Any disposable added to
     * the composite after this point is disposed at once.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * The returned disposable is kept so that onCleared cancels an unfinished check.
     */
    fun checkAppSubscriber() {
        FirebaseCrashlytics.getInstance().log("checkAppSubscriber")
        disposables.add(activeSubscriptionService.checkActiveSubscription(getApplication<Application>()))
    }

    /**
     * Uses the same handler as the show path, with showDialog set to false.
     */
    fun hideServerConfigError() {
        navigationEvents.value = Pair(ServerConfigError(showDialog = false),
                ServerConfigErrorDialogHandler)
    }

    // Bundles the four zipped results into a single value.
    private object QuadrupleCombiner : Function4<
            Option<List<Section>>,
                    SubscriptionConfig,
                    List<Purchase>,
                    Subscriptions,
                    Quadruple<Option<List<Section>>, SubscriptionConfig, List<Purchase>, Subscriptions>> {

        /**
         * Argument order matches the zip sources (sections, config, purchases, MPP status), and
         * the success lambda destructures the result in that same order.
         */
        override fun apply(
            t1: Option<List<Section>>,
            t2: SubscriptionConfig,
            t3: List<Purchase>,
            t4: Subscriptions
        ): Quadruple<Option<List<Section>>, SubscriptionConfig, List<Purchase>, Subscriptions> {
            return Quadruple(t1, t2, t3, t4)
        }
    }
}
