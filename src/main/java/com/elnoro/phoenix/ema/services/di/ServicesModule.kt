/*
 * Declares a Koin module that binds each service to one shared instance, built lazily on first
 * resolution and reused afterwards. Each get() argument is resolved by its parameter type from the
 * whole graph. Declaration order here therefore does not matter, but every such type must be
 * registered in some module loaded with this one.
 */
package com.elnoro.phoenix.ema.services.di

import com.elnoro.phoenix.ema.services.ActiveSubscriptionService
import com.elnoro.phoenix.ema.services.AnalyticsTracker
import com.elnoro.phoenix.ema.services.InterstitialAdsService
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.PaywallService
import com.elnoro.phoenix.ema.services.SectionAdViewCache
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.SectionServiceCommand
import com.elnoro.phoenix.ema.services.SocialSignInService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.notifications.NotificationService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.services.eedition.EEditionServiceImpl
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.gen.rxbilling.client.RxBilling
import com.gen.rxbilling.client.RxBillingImpl
import com.gen.rxbilling.connection.BillingClientFactory
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Must be passed to startKoin along with the modules that supply the types resolved by get() here.
 * A missing binding only surfaces, as an exception, when the dependent singleton is first
 * requested.
 */
val servicesModule = module {
    single<SectionService> {
        SectionService()
    }
    single<NewsService> {
        NewsService()
    }

    single<OmnitureService> {
        // androidApplication() casts the context given to androidContext(...) to Application and
        // fails if that context is not one.
        OmnitureService(androidApplication(), get(), get())
    }

    single<MppService> {
        MppService(
            androidContext(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<SubscriptionService>{
        SubscriptionService(get(), get(), get(), get())
    }

    single<SocialSignInService>{
        SocialSignInService(get(), get(), get(), get())
    }

    single<UserService>{
        UserService(androidContext(), get(), get())
    }

    single<PaywallService>{
        PaywallService(get(), get(), get(), get())
    }

    single<NotificationService> {
        NotificationService(get(), get(), get())
    }

    single<AnalyticsTracker> {
        // Bound only under AnalyticsTracker, so resolving ActiveSubscriptionService by its own
        // type finds no definition in this module.
        ActiveSubscriptionService(get(), get())
    }

    single<InterstitialAdsService> {
        InterstitialAdsService()
    }

    single<SectionAdViewCache> {
        SectionAdViewCache()
    }

    single<SectionServiceCommand> {
        SectionServiceCommand()
    }

    single<EEditionService> {
        // Consumers resolve the EEditionService interface, because EEditionServiceImpl is not
        // registered under its own type.
        EEditionServiceImpl(get(), get(), get())
    }

    single<CipherHelper> {
        // One CipherHelper instance is shared by every class that resolves it.
        CipherHelper(androidApplication())
    }

    single<GoogleSignInHelper> {
        GoogleSignInHelper(androidApplication(), get())
    }

    // Callers must request this by type RxBilling; RxBillingImpl and BillingClientFactory are not registered on their own.
    single<RxBilling> {
        RxBillingImpl(
            // The billing flow is retried up to two times
            BillingClientFactory(androidApplication(), { it.retry(2) })
        )
    }
}
