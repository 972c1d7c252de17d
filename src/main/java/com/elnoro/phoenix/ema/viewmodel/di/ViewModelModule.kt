/*
 * Registers with Koin how to build each screen's view model and several controller, manager and
 * repository classes that are also kept as view models. Shared services come from other modules
 * through get, and the Application comes from the Koin Android context. Each viewModel block runs
 * only when a ViewModelStore owner asks for that type and holds no instance yet, so every service
 * it resolves must be declared in a loaded module by then. The video player, stop paywall and
 * onboarding definitions also take caller values passed by position through parametersOf.
 */
package com.elnoro.phoenix.ema.viewmodel.di

import com.brightcove.player.event.EventEmitter
import com.elnoro.phoenix.ema.auth.helper.AuthHelper
import com.elnoro.phoenix.ema.features.paywall.PaywallManager
import com.elnoro.phoenix.ema.features.adconfig.AdConfigManager
import com.elnoro.phoenix.ema.features.video.VideoPlayerManager
import com.elnoro.phoenix.ema.services.AnalyticsTracker
import com.elnoro.phoenix.ema.services.SocialSignInService
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.PaywallService
import com.elnoro.phoenix.ema.services.SectionAdViewCache
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.InterstitialAdsService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.api.twitter.TwitterService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.view.adhesionads.AdhesionAdsViewModel
import com.elnoro.phoenix.ema.view.advertisement.AdvertisementController
import com.elnoro.phoenix.ema.view.noconnection.NoConnectionViewModel
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.elnoro.phoenix.ema.viewmodel.paywall.StopPaywallViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.RegularSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.SectionsController
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.repository.SignInRepository
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.gen.rxbilling.client.RxBilling
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * With override set to false, a second definition for the same type in any loaded module makes
 * Koin fail while loading modules instead of one definition silently replacing the other.
 */
val viewModelModule = module(override = false) {

    // ViewModels
    viewModel {
        // Each get call returns the binding another module declared for that type; a missing
        // binding throws only when this block first runs, not when the module is loaded.
        HomeViewModel(
                get<SectionService>(),
                get<NewsService>(),
                get<OmnitureService>(),
                get<EEditionService>(),
                androidApplication()
        )
    }

    viewModel {
        // The viewModel DSL accepts only ViewModel subtypes, so this controller lives as long as
        // the owner that requested it and survives configuration changes like the screen view
        // models.
        SectionsController(
                get<SectionService>(),
                get<EEditionService>(),
                get<OmnitureService>(),
                androidApplication()
        )
    }

    viewModel {
        // SectionAdViewCache is resolved only by this definition, so a missing binding for it
        // breaks regular sections alone.
        RegularSectionViewModel(
                get<NewsService>(),
                get<SectionService>(),
                get<OmnitureService>(),
                get<SectionAdViewCache>(),
                androidApplication()
        )
    }

    viewModel {
        // RxBilling is resolved by exactly four definitions (this one, settings, launch and
        // purchase), so a missing billing binding fails only those screens.
        StoryDetailViewModel(
                get<NewsService>(),
                get<SectionService>(),
                get<OmnitureService>(),
                get<UserService>(),
                get<RxBilling>(),
                androidApplication()
        )
    }

    viewModel {
        SettingsViewModel(
                get<AuthHelper>(),
                get<UserService>(),
                get<SectionService>(),
                get<OmnitureService>(),
                get<SubscriptionService>(),
                get<RxBilling>(),
                get<MppService>(),
                androidApplication()
        )
    }

    viewModel {
        LaunchViewModel(
                get<AnalyticsTracker>(),
                get<MppService>(),
                get<OmnitureService>(),
                get<SectionService>(),
                get<SubscriptionService>(),
                get<RxBilling>(),
                androidApplication()
        )
    }

    viewModel {
        StoryDetailActivityViewModel(
                get<SectionService>(),
                get<OmnitureService>(),
                get<NewsService>(),
                get<InterstitialAdsService>(),
                androidApplication()
        )
    }

    viewModel {
        // Unlike most entries here, the Application comes first; the argument order must follow
        // this constructor, not the others.
        SharedStoryDetailViewModel(
                androidApplication(),
                get<PaywallService>(),
                get<OmnitureService>()
        )
    }

    viewModel { AdConfigManager(
            get<SectionService>(),
            get<OmnitureService>(),
            get<InterstitialAdsService>(),
            androidApplication()
    ) }

    // Because the repository is defined with viewModel, each owner that requests it gets its own
    // instance rather than one shared across sign-in screens.
    viewModel { SignInRepository(
            get<OmnitureService>(),
            get<MppService>(),
            androidApplication()
    ) }

    viewModel { SignInViewModel(
            get<OmnitureService>(),
            get<UserService>(),
            get<SocialSignInService>(),
            get<SubscriptionService>(),
            get<MppService>(),
            get<TwitterService>(),
            androidApplication()
    ) }

    viewModel { PurchaseViewModel(
            get<SubscriptionService>(),
            get<SectionService>(),
            get<OmnitureService>(),
            get<UserService>(),
            get<MppService>(),
            get<RxBilling>(),
            get<SecurityHelper>(),
            androidApplication()
    ) }

    viewModel { CreateAccountViewModel(
            get<OmnitureService>(),
            get<SubscriptionService>(),
            get<SectionService>(),
            get<SocialSignInService>(),
            get<UserService>(),
            get<MppService>(),
            androidApplication()
    ) }

    // Koin maps parametersOf values to these names by position, for example parametersOf(account,
    // player, id, name, emitter). The four Strings share a type, so swapping two of them raises no
    // error and only reaches VideoPlayerManager under the wrong names.
    viewModel { (videoAccount: String, playerId: String, videoId: String, videoName: String, eventEmitter: EventEmitter) ->
        VideoPlayerManager(
                get<NewsService>(),
                videoAccount,
                playerId,
                videoId,
                videoName,
                eventEmitter,
                get<OmnitureService>(),
                androidApplication()
        )
    }

    // Paywall
    viewModel { (variant: StopPaywallViewModel.PaywallVariant) ->
        StopPaywallViewModel(
                androidApplication(),
                get<OmnitureService>(),
                variant,
                get<UserService>()
        )
    }

    viewModel {
        // Needs only the Application and OmnitureService, so it resolves as long as the Omniture
        // binding exists.
        PaywallManager(androidApplication(),
                get<OmnitureService>()
        )
    }

    // AdhesionAdsViewModel takes the Application before SectionService, again following its own
    // constructor order.
    viewModel { AdhesionAdsViewModel(
                androidApplication(),
                get<SectionService>()) }

    // Depends on nothing but the Application, so it can still be built when other service bindings
    // fail to resolve.
    viewModel { NoConnectionViewModel(androidApplication()) }
    viewModel { AccountLookupViewModel(get<SubscriptionService>(), androidApplication()) }
    // isSubscriber is not resolvable from the graph, so requesting this without parametersOf fails
    // when the block runs.
    viewModel { (isSubscriber: Boolean) -> OnboardingViewModel(
            get<SectionService>(),
            get<SubscriptionService>(),
            get<OmnitureService>(),
            isSubscriber,
            androidApplication())
    }

    // Like the other entries, androidApplication throws if Koin was started without an Android
    // context.
    viewModel { AdvertisementController(
        androidApplication(),
        get<NewsService>(),
        get<OmnitureService>()
    )}

}
