/*
 * Drives the onboarding screen through one LiveData that holds the current OnboardingActions
 * paired with the ViewHandler meant to act on it. Each public action reads the latest state
 * through getCurrentState, copies it with a few fields changed and writes the new pair back, so
 * fields set earlier carry over to later updates. Construction sets the onboarding type from the
 * market type and, for CORE markets, from the subscription config stream. loadSections fetches the
 * sections, stores them on PhoenixApplication and turns the section error on or off. Rx work
 * subscribes on the io scheduler and is observed on the main thread, and one CompositeDisposable
 * holds it until onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.apptentive.android.sdk.Apptentive
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.MarketType
import com.elnoro.phoenix.ema.util.common.closeOnboarding
import com.elnoro.phoenix.ema.util.common.defaultLabel
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.util.common.marketType
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.onboarding.handlers.OnboardingViewHandler
import com.elnoro.phoenix.ema.view.onboarding.handlers.OpenHomeViewHandler
import com.elnoro.phoenix.ema.view.onboarding.handlers.OpenManagePaymentMethods
import io.reactivex.disposables.CompositeDisposable
import kotlin.NoWhenBranchMatchedException

/**
 * View model controlling the onboarding flow. It represents the current OnboardingActions of the UI
 */
class OnboardingViewModel(
    private val sectionService: SectionService,
    private val subscriptionService: SubscriptionService,
    private val omnitureService: OmnitureService,
    private val isSubscriber: Boolean,
    application: Application
) : BaseViewModel(application) {

    /**
     * Single source of UI state: the actions snapshot plus its handler. It stays empty until the
     * first write, and until then getCurrentState supplies defaults.
     */
    private val viewState = MutableLiveData<Pair<OnboardingActions, ViewHandler<*>?>>()
    /**
     * Holds the config and section subscriptions so onCleared can cancel them together.
     */
    private val disposables = CompositeDisposable()

    init {
        // Only CORE and NICHE set an initial state here; any other market type leaves viewState
        // empty, so reads fall back to the defaults in getCurrentState.
        when (application.marketType) {
            // Config is fetched on io and applied on the main thread, which is why assigning value
            // directly is allowed inside the callback.
            MarketType.CORE -> disposables.add(subscriptionService
                .observeConfig()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe({ config ->
                    if (config is Some) {
                        // A present config sets the type from its active flag. For example,
                        // active=Some(true) for a non-subscriber gives NEW_CHANGES, while a
                        // missing flag counts as false and gives WELCOME. A missing market name
                        // also falls back to a default.
                        viewState.value = getCurrentState().copy(
                            type = resolveType(config.t.active.getOrElse { false }, isSubscriber),
                            marketName = config.t.marketName.getOrElse { "" },
                            isLoading = true,
                            isSubscriber = isSubscriber
                        ) to OnboardingViewHandler
                    } else {
                        // An absent config falls back to WELCOME and keeps the previous market
                        // name and subscriber flag.
                        viewState.value = getCurrentState().copy(
                            type = OnboardingType.WELCOME,
                            isLoading = true
                        ) to OnboardingViewHandler
                    }
                }, { throwable ->
                    LogEntriesService.logEntries(
                        logTag,
                        LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve Subscription Config",
                        LogEntriesService.SubscriptionKeys.ERROR to "$throwable"
                    )
                    // A failed config stream is only logged and reported; the view state is left
                    // as it was.
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                }))
            // NICHE markets get WELCOME at once, without images and without waiting for any
            // config.
            MarketType.NICHE -> viewState.value =
                getCurrentState().copy(
                    type = OnboardingType.WELCOME,
                    hasImages = false
                ) to OnboardingViewHandler
            else -> {
                //no-ops
            }
        }

        // Runs on every construction of this view model, after the market-specific setup above.
        Apptentive.engage(application, "app_launch")
    }

    /**
     * Reports the continue-to-app tap; it differs from trackPaywallAction only in the fourth
     * argument and in using a fixed action label.
     */
    private fun trackContinueToApp() =
        omnitureService.track("Onboarding",
                "Paywall: Onboarding Not Signed In",
                null,
                "apponboarding",
                "Continue to app",
                null)

    /**
     * Sends a paywall analytics event whose action label comes from the caller, as skipOnboarding
     * and signIn do.
     */
    private fun trackPaywallAction(action: String) =
        omnitureService.track("Onboarding",
                "Paywall: Onboarding Not Signed In",
                null,
                "apppaywallonboarding",
                action,
                null)

    /**
     * Returns the latest actions. If nothing has been written yet, it returns a default with type
     * NONE, home not opened and fresh event objects. The handler half of the stored pair is
     * dropped.
     */
    private fun getCurrentState(): OnboardingActions = viewState
            .value?.first ?: OnboardingActions(
            type = OnboardingType.NONE,
            marketName = String.defaultLabel,
            openHome = OpenHomeView(opened = false, markAsDone = false, transition = false),
            showPaywallEvent = OnboardingEvent(omnitureService),
            showContinueToAppEvent = AppLaunchEvent(omnitureService),
            openOtherApp = OpenOtherApp(String.defaultLabel)
    )

    /**
     * Subscribers always get ACCOUNT_HOLD, whatever hasNewChanges is. Non-subscribers get
     * NEW_CHANGES when the flag is true and WELCOME otherwise.
     */
    private fun resolveType(hasNewChanges: Boolean, isSubscriber: Boolean) = if (isSubscriber) {
        OnboardingType.ACCOUNT_HOLD
    } else {
        when (isSubscriber) {
            false -> if (hasNewChanges) {
                OnboardingType.NEW_CHANGES
            } else {
                OnboardingType.WELCOME
            }
            true -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Validation method. Checks to see if any sections have been passed
     *
     * @return true of false depending on if sections exist in the paramater
     */
    private fun hasSections(sections: List<Section>): Boolean {
        return sections.isNotEmpty()
    }

    /**
     * Loads all the sections of the app.
     */
    fun loadSections() {
        // Each emission replaces the global section map and updates the error flag; an error shows
        // the section error instead.
        disposables.add(sectionService.fetchSections().subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread()).subscribe({ sections ->
                    FirebaseCrashlytics.getInstance().log("loadSections success")
                    // Each list in the emitted value is handled in turn, so when there are several
                    // lists the last one decides the stored map and the error flag.
                    sections.forEach { sectionList ->
                        PhoenixApplication.sections = sectionList.map { (it.name as String) to it }.toMap()
                        if (hasSections(sectionList)) {
                            FirebaseCrashlytics.getInstance().log("Valid Sections")
                            // The first section's name becomes the current section name; the
                            // non-empty check just above keeps first() from throwing.
                            PhoenixApplication.setSectionName(sectionList.first().name.toString())
                            viewState.value = getCurrentState().copy(showSectionError = false) to OnboardingViewHandler
                        } else if (sectionList.isEmpty()) {
                            LogEntriesService.logError(logTag, "Failure to Retrieve Sections.", "Empty Sections")
                            FirebaseCrashlytics.getInstance().log("Empty Sections")
                            // An empty list is logged and shown as a section error instead of
                            // continuing with no sections.
                            viewState.value = getCurrentState().copy(showSectionError = true) to OnboardingViewHandler
                        }
                    }
                }, { throwable ->
                    LogEntriesService.logError(logTag,
                            "Failure to Retrieve Section Data.",
                            "Error launching the app",
                            throwable)
                    // A failed fetch also shows the section error; retryLoadSections clears it and
                    // fetches again.
                    viewState.value = getCurrentState().copy(showSectionError = true) to OnboardingViewHandler
                }))
    }

    fun resetState() {
        // Only turns images off; every other field keeps its current value.
        viewState.value = getCurrentState().copy(hasImages = false) to OnboardingViewHandler
    }

    fun dismissDialog() {
        // Records the dismiss tap for the handler; nothing in this class clears the flag again.
        viewState.value = getCurrentState().copy(onDismissClicked = true) to OnboardingViewHandler
    }

    fun retryLoadSections() {
        // Clears the continue flag before reloading so a stale click is not acted on again, and hides the
        // section error while the sections load again.
        viewState.value = getCurrentState().copy(onContinueClicked = false, showSectionError = false) to OnboardingViewHandler
        loadSections()
    }

    fun trackNotificationOpening(pushIdentifiers: Option<Pair<String, String>>) {
        // Tracks the push identifiers only when they are present; None does nothing.
        pushIdentifiers.forEach { NeolaneUtils.trackNotificationOpened(it) }
    }

    /**
     * Opens the home section of the app
     *
     * @param context
     */
    fun openHome(context: Context) {
        // Marks onboarding done and hands the state to OpenHomeViewHandler, with home opened with
        // a transition and the paywall, continue option and manage-payments flags all cleared.
        viewState.value = getCurrentState().copy(isDone = true,
                openHome = OpenHomeView(opened = true,
                        markAsDone = true, transition = true),
                showPaywall = false,
                showContinueOption = false,
                openManagePayments = false) to OpenHomeViewHandler
    }

    fun showPaywall() {
        // Raises showPaywall and replaces the paywall event with a new instance on each call.
        viewState.value = getCurrentState().copy(showPaywall = true,
                showPaywallEvent = OnboardingEvent(omnitureService)) to OnboardingViewHandler
    }

    fun setLoading(isLoading: Boolean) {
        viewState.value = getCurrentState().copy(isLoading = isLoading) to OnboardingViewHandler
    }

    fun openHomeIfActive(context: Context) {
        // Ignored while the state reports busy. Unlike openHome, it leaves openManagePayments as
        // it is.
        if (!getCurrentState().isBusy) {
            viewState.value = getCurrentState().copy(
                    isDone = true,
                    openHome = OpenHomeView(opened = true,
                            markAsDone = true,
                            transition = true),
                    showPaywall = false,
                    showContinueOption = false) to OpenHomeViewHandler
        }
    }

    /**
     * Uses postValue, so the update is queued for the main thread rather than applied at once; a
     * getCurrentState read right after this call may still see the old value.
     */
    fun openManagePayments(context: Context) =
            viewState.postValue(getCurrentState().copy(
                    openManagePayments = true) to OpenManagePaymentMethods)

    fun skipOnboarding(context: Context) {
        // Acts only when not busy. It saves onboarding as seen and closes it before the final
        // state is written.
        if (!getCurrentState().isBusy) {
            trackPaywallAction("Paywall: Onboarding Skip")
            AndroidCommons.saveOnboardingScreen(context, true)
            closeOnboarding(context)
            viewState.value = getCurrentState().copy(isDone = true,
                    openHome = OpenHomeView(opened = true,
                    markAsDone = true,
                    transition = true),
                    showPaywall = false,
                    showContinueOption = false) to OnboardingViewHandler
        }
    }

    fun continueToApp(context: Context) {
        if (!getCurrentState().isBusy) {
            // Saves onboarding as seen with the application context before taking either branch.
            AndroidCommons.saveOnboardingScreen(getApplication<Application>(), true)
            trackContinueToApp()
            // Subscribers only get the continue flag, which retryLoadSections later clears.
            // Non-subscribers finish onboarding and close it.
            if (getCurrentState().isSubscriber) {
                viewState.value = getCurrentState().copy(onContinueClicked = true,
                        showPaywall = false,
                        showContinueOption = false) to OnboardingViewHandler
            } else {
                viewState.value = getCurrentState().copy(isDone = true,
                        openHome = OpenHomeView(opened = true,
                        markAsDone = true,
                        transition = true),
                        showPaywall = false,
                        showContinueOption = true,
                        showContinueToAppEvent = AppLaunchEvent(omnitureService)) to OnboardingViewHandler
                // Closing happens after the state is written, the reverse of the order in
                // skipOnboarding.
                closeOnboarding(context)
            }
        }
    }

    fun signIn(context: Context) {
        if (!getCurrentState().isBusy) {
            trackPaywallAction("Paywall: Onboarding Sign in")
            AndroidCommons.saveOnboardingScreen(context, true)
            // Sign-in marks onboarding done; OpenSignInViewHandler opens home under the sign-in screen, with no transition.
            viewState.value = getCurrentState().copy(isDone = true,
                    openHome = OpenHomeView(opened = false,
                    markAsDone = true,
                    transition = false),
                    showPaywall = false,
                    showContinueOption = false,
                    onSignInClicked = true) to OnboardingViewHandler
            closeOnboarding(context)
        }
    }

    override fun onCleared() {
        // Cancels any config or section subscription still running, so its callbacks no longer
        // write to viewState.
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Returns the same LiveData as viewStateLiveData, cast to a type whose handler is non-null.
     */
    fun viewDataEvents() = viewStateLiveData as LiveData<Pair<OnboardingActions, ViewHandler<*>>>

    /**
     * A cookie banner result reloads the sections the same way a retry does.
     */
    fun onCookieBannerResult() = retryLoadSections()

    /**
     * Returning from payment methods opens home through openHome.
     */
    fun onPaymentMethodsResult(activity: Activity) = openHome(activity)

    fun onErrorPresent() {
        viewState.value = getCurrentState().copy(showSectionError = true) to OnboardingViewHandler
    }

    fun setLaunchExtras(extras: LaunchExtras) {
        viewState.value = getCurrentState().copy(launchExtras = extras) to OnboardingViewHandler
    }

    /**
     * Starting the screen loads the sections; the onboarding type was already set during
     * construction.
     */
    fun start() = loadSections()

    fun onContinueToAppClicked(context: Context) = continueToApp(context)

    fun onServerConfigErrorPositiveClicked() = retryLoadSections()

    fun onServerConfigErrorNegativeClicked() = dismissDialog()

    val viewStateLiveData: LiveData<Pair<OnboardingActions, ViewHandler<*>?>>
        get() = if (getCurrentState().isDialogShown) {
            viewState.value = getCurrentState().copy(
                    openManagePayments = false) to OnboardingViewHandler
            viewState
        } else viewState

    /**
     * The getter builds a new mapped LiveData on each access, exposing only the actions half of
     * each pair.
     */
    val stateLiveData: LiveData<OnboardingActions>
        get() = Transformations.map(viewStateLiveData) { it.first }

}

/**
 * Runs action for Some and does nothing for None; map is called only for its side effect, and its
 * result is discarded.
 */
private fun <A> Option<A>.forEach(action: (A) -> Unit) {
    map(action)
}
