/*
 * Holds one snapshot of the onboarding screen's state, with derived flags and accessors that tell
 * the screen what to do next. Most accessors read a single Boolean field. openHomeView fills in
 * the home arguments from the application's current section name and the launch extras. The event
 * and other-app classes only wrap the OmnitureService or the package name they carry.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

import android.os.Bundle
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

data class OnboardingActions(
    val type: OnboardingType,
    val marketName: String,
    val openHome: OpenHomeView,
    val showPaywallEvent: OnboardingEvent,
    val showContinueToAppEvent: AppLaunchEvent,
    val openOtherApp: OpenOtherApp,
    val isLoading: Boolean = false,
    val isSubscriber: Boolean = false,
    val hasImages: Boolean = true,
    val showSectionError: Boolean = false,
    val onDismissClicked: Boolean = false,
    val onContinueClicked: Boolean = false,
    val isDone: Boolean = false,
    val showPaywall: Boolean = false,
    val showContinueOption: Boolean = false,
    val openManagePayments: Boolean = false,
    val onSignInClicked: Boolean = false,
    val launchExtras: LaunchExtras? = null
) {
    /**
     * Busy both while loading and after onboarding is done, so either flag alone makes it true.
     */
    val isBusy: Boolean get() = isLoading || isDone
    val isDialogShown: Boolean get() = openManagePayments
    val shouldOpenHome: Boolean get() = openHome.opened
    // Home opens on the section the sections load picked, with the launch's link and extras.
    val openHomeView: OpenHomeView get() = openHome.copy(section = PhoenixApplication.sectionName.ifEmpty { null },
            link = launchExtras?.link, extras = launchExtras?.extras)
    /**
     * isDialogShown, this property and shouldOpenManagePaymentMethods all read the same
     * openManagePayments flag, so they are always equal.
     */
    val shouldManagePaymentMethods: Boolean get() = openManagePayments

    fun shouldShowCookieBanner() = isLoading
    /**
     * The error dialog shows only until dismiss is clicked. That same flag then makes
     * shouldFinishApp true, so dismissing closes the app.
     */
    fun shouldShowServerConfigErrorDialog() = showSectionError && !onDismissClicked
    fun shouldOpenHome() = shouldOpenHome
    fun openHomeArgs() = openHomeView
    fun shouldTrackOnboardingEvent() = showPaywall
    fun onboardingEvent() = showPaywallEvent
    fun shouldTrackAppLaunch() = showContinueOption
    fun appLaunchEvent() = showContinueToAppEvent
    /**
     * Any non-blank package name requests opening another app. An empty or whitespace-only name
     * means no app is opened.
     */
    fun shouldOpenOtherApp() = openOtherApp.packageName.isNotBlank()
    fun otherAppArgs() = openOtherApp
    fun shouldOpenSignIn() = onSignInClicked
    fun shouldOpenManagePaymentMethods() = openManagePayments
    fun shouldUpdateAccountHold() = type == OnboardingType.ACCOUNT_HOLD
    fun shouldFinishApp() = onDismissClicked
}

/**
 * section, link and extras default to null here; openHomeView fills them in when home is opened.
 */
data class OpenHomeView(
    val opened: Boolean,
    val markAsDone: Boolean,
    val transition: Boolean,
    val section: String? = null,
    val link: String? = null,
    val extras: Bundle? = null
)

/** What the app was launched with (a deep link, push extras), handed on to home. */
data class LaunchExtras(val link: String?, val extras: Bundle?)

class OnboardingEvent(val omnitureService: OmnitureService)

class AppLaunchEvent(val omnitureService: OmnitureService)

class OpenOtherApp(val packageName: String)
